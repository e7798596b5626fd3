/*
 * Turns cursor rows into line-chart series and paints them onto a new bitmap. getPlotDataList
 * reads one series per Y column name. It drops rows whose Y value is null and, in daily mode, lets
 * a later row replace the row kept just before it when both have the same date. draw then widens
 * the inherited Y bounds to cover every point, draws dashed reference lines, the two axes and the
 * Y labels, joins each series' points in list order and marks each point through drawPoint. The X
 * bounds are not computed here; draw reads the inherited minValueX and maxValueX as they were set.
 */
package jp.co.mirifen.systems.healthcare.draw;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 折れ線グラフを描画する機能を提供します.
 *
 */
public class LineChartDraw extends MatrixChartDraw {
	
	// マーカータイプ(点)
	// 0 : ○
	// 1 : ●
	// 2 : △
	// 3 : ▲
	// 4 : □
	// 5 : ■
	// 6 : ▽
	// 7 : ▼
	
	/**
	 *   基準値(最大)
	 */
	public Float baseValueMax = null;
	
	/**
	 *   基準値(最小)
	 */
	public Float baseValueMin = null;
	
	/**
	 *   目標値
	 */
	public Float targetValue = null;

	/**
	 *   日次データフラグ
	 */
	public boolean isDaily = true;
	
	/**
	 * One chart point. getPlotDataList adds a point only when its value is non-null, and type,
	 * when set, replaces the series index as the marker index passed to drawPoint.
	 */
	public class PlotData {
		
		/**
		 *   日付(Time時刻値)
		 */
		public long date;
		
		/**
		 *   時刻(Time時刻値形式)
		 */
		public long time;

		/**
		 *   値
		 */
		public Float value;
		
		/**
		 *   点タイプ
		 */
		public Integer type;
		
	}
	
	/**
	 * グラフに表示するデータリストを返します.
	 * @param cursor カーソルオブジェクト
	 * @param colNameX1 X軸データカラムのカラム名
	 * @param colNameX2 X軸データカラムのカラム名(フラグメント1)
	 * @param colNameY Y軸データカラムのカラム名
	 * @return グラフに表示するデータリスト
	 */
	public List<PlotData>[] getPlotDataList(Cursor cursor, String colNameX1, String colNameX2, String[] colNameY) {
		
		// getColumnIndexOrThrow throws IllegalArgumentException for a missing column; a null
		// colNameX2 leaves the index at -1, so time stays 0 for every point.
		int columnIndexX1 = cursor.getColumnIndexOrThrow(colNameX1);
		int columnIndexX2 = -1;
		if (colNameX2 != null) {
			columnIndexX2 = cursor.getColumnIndexOrThrow(colNameX2);
		}
		
		// One slot per Y name; a slot whose name is null stays null, and draw skips such slots.
		@SuppressWarnings("unchecked")
		List<PlotData>[] plotDataList = new List[colNameY.length];
		for (int i=0; i<colNameY.length; i++) {
			if (colNameY[i] != null) {
				int columnIndexY = cursor.getColumnIndexOrThrow(colNameY[i]);
				plotDataList[i] = new ArrayList<PlotData>();
				
				// 前のデータ
				PlotData pre = null;
				
				// The same cursor is rescanned from its first row for every Y column, so each
				// series sees all rows.
				cursor.moveToFirst();
				for (int j=0; j<cursor.getCount(); j++) {
					
					// プロットデータ
					PlotData data = new PlotData();
					data.date = cursor.getLong(columnIndexX1);
					if (columnIndexX2 >= 0) {
						data.time = cursor.getLong(columnIndexX2);
					}
					// A database null stays null, so the point is skipped below.
					data.value = cursor.isNull(columnIndexY) ? null : cursor.getFloat(columnIndexY);
					
					// 新規追加
					if (data.value != null) {
						if (isDaily) {
							// 前のデータと重複しているときは上書き
							if (pre != null && pre.date == data.date) {
								plotDataList[i].remove(pre);
							}
						}
						
						plotDataList[i].add(data);
						pre = data;
					}

					// Advances on skipped null rows too, keeping j and the cursor position in
					// step.
					cursor.moveToNext();
				}
			}
		}
		
		return plotDataList;
	}

	@Override
	public Bitmap draw(Cursor cursor, String colNameX1, String colNameX2, String[] colNameY) {
		
		List<PlotData>[] plotDataList = getPlotDataList(cursor, colNameX1, colNameX2, colNameY);

		// 表示データの最大最小値を算出します。
		for (int i=0; i<plotDataList.length; i++) {
			if (plotDataList[i] != null) {
				for (int j=0; j<plotDataList[i].size(); j++) {
					PlotData data = plotDataList[i].get(j);
					// Lists hold only non-null values, so the unboxing here does not fail. Bounds
					// already set on this instance are only widened, never narrowed, so they carry
					// over between calls.
					if (maxValueY == null || maxValueY < data.value) {
						maxValueY = data.value;					
					}
					if (minValueY == null || minValueY > data.value) {
						minValueY = data.value;
					}
				}
			}
		}

		// 最小値と最大値が未設定の場合は補正します。
		if (maxValueY == null) {
			// With no points and no preset bounds, the Y axis falls back to 0..1.
			maxValueY = 1f;
		}
		if (minValueY == null) {
			minValueY = 0f;
		}
		// Equal bounds, as from a single value, widen by 1 so rangeY is not zero either.
		if (maxValueY.floatValue() == minValueY.floatValue()) {
			maxValueY = minValueY + 1f;
		}
		
		// ビットマップを生成します。
		// 生成したビットマップはユーザーに渡すのでリソースを解放しません。
		// ユーザーは不要になったタイミングでリソースを解放してください。
		Bitmap bmp = createBitmap();
		Canvas canvas = new Canvas(bmp);
		
		// 最大最小値の幅を算出します。
		double rangeX = maxValueX - minValueX;
		double rangeY = maxValueY - minValueY;
		
		// 背景を塗りつぶします。
		canvas.drawColor(style.backgroundColor);
		
		// グラフの描画領域を定義します。
		RectF protRect = getProtRect(40f, 6f, 6f, 10f);
		
		// グラフの描画領域用の塗りを準備します(未使用)。
		Paint protAreaPaint = new Paint();
		protAreaPaint.setColor(Color.LTGRAY);
		
		// グラフ描画用の線を準備します。
		Paint protLinePaint = new Paint();
		protLinePaint.setColor(Color.BLACK);
		protLinePaint.setAntiAlias(true);
		
		// 目盛用の線を準備します。
		Paint axisPaint = new Paint();
		axisPaint.setColor(Color.DKGRAY);
		
		// 表示項目の基準値と目標値の線の準備をします。
		float[] pattern = new float[2];
		// Dash pattern of 2 pixels on and 2 off, used for the reference lines.
		pattern[0] = 2f;
		pattern[1] = 2f;
		Paint basePaint = new Paint();
		basePaint.setColor(Color.DKGRAY);
		basePaint.setPathEffect(new DashPathEffect(pattern, 0f));

		// 基準値
		if (baseValueMax != null) {
			// Y maps linearly from minValueY at the bottom to maxValueY at the top. With min 50,
			// max 100 and a plot area 200 pixels high, 75 lands 100 pixels above protRect.bottom.
			canvas.drawLine(
				protRect.left,
				protRect.bottom - (baseValueMax  - minValueY) / (float) rangeY * protRect.height(),
				protRect.left + protRect.width(),
				protRect.bottom - (baseValueMax  - minValueY) / (float) rangeY * protRect.height(),
				basePaint);
		}
		if (baseValueMin != null) {
			canvas.drawLine(
					protRect.left,
					protRect.bottom - (baseValueMin  - minValueY) / (float) rangeY * protRect.height(),
					protRect.left + protRect.width(),
					protRect.bottom - (baseValueMin  - minValueY) / (float) rangeY * protRect.height(),
					basePaint);
		}
		if (targetValue != null) {
			canvas.drawLine(
					protRect.left,
					protRect.bottom - (targetValue  - minValueY) / (float) rangeY * protRect.height(),
					protRect.left + protRect.width(),
					protRect.bottom - (targetValue  - minValueY) / (float) rangeY * protRect.height(),
					basePaint);
		}
		
		// グラフの描画領域の枠を表示します。
		canvas.drawLine(protRect.left,
				protRect.bottom,
				protRect.left,
				protRect.bottom - protRect.height(), axisPaint);
		canvas.drawLine(protRect.left,
				protRect.bottom,
				protRect.left + protRect.width(),
				protRect.bottom, axisPaint);
		
		// ラベルY【基準値】を表示します。
		axisPaint.setAntiAlias(true);
		// Text is right-aligned to end 2 pixels left of the axis. The +6 added to each baseline
		// below moves a label down about half its 12-pixel size, so it sits level with its line.
		axisPaint.setTextSize(12f);
		axisPaint.setTextAlign(Align.RIGHT );
		// A reference value, when set, replaces the plain bound as the label at that end of the
		// axis.
		if (baseValueMin != null) {
			canvas.drawText(String.valueOf(baseValueMin),
				protRect.left - 2f,
				protRect.bottom - ((baseValueMin -  minValueY) / (float) rangeY) * protRect.height() + 6,
				axisPaint);
		}
		else {
			canvas.drawText(String.valueOf(minValueY),
				protRect.left - 2f,
				protRect.bottom + 6,
				axisPaint);
		}
		if (baseValueMax != null) {
			canvas.drawText(String.valueOf(baseValueMax),
				protRect.left - 2f,
				protRect.bottom - ((baseValueMax -  minValueY) / (float) rangeY) * protRect.height() + 6,
				axisPaint);
		}
		else {
			canvas.drawText(String.valueOf(maxValueY),
				protRect.left - 2f,
				(protRect.bottom - protRect.height()) + 6,
				axisPaint);
		}
		// ラベルY【目標値】を表示します。
		if (targetValue != null) {
			canvas.drawText(String.valueOf(targetValue),
					protRect.left - 2f,
					protRect.bottom - ((targetValue -  minValueY) / (float) rangeY) * protRect.height() + 6,
					axisPaint);
		}
		
		// グラフを表示します。
		for (int i=0; i<plotDataList.length; i++) {
			// A series needs two points to form a segment; a single point still gets a marker in
			// the next loop.
			if (plotDataList[i] != null && plotDataList[i].size() >= 2) {
				PlotData data = plotDataList[i].get(0);
				long prevXValue = data.date;
				// X is the date alone in daily mode; otherwise it is date plus time.
				if (!isDaily) {
					prevXValue +=  data.time;
				}
				float prevYValue = data.value;
				
				// X maps linearly from minValueX at the left edge. With minValueX 0, maxValueX 100
				// and a width of 300, an X of 25 lands 75 pixels right of protRect.left.
				float x1 = (float) (protRect.left + (prevXValue - minValueX) / rangeX * protRect.width());
				float y1 = (float) (protRect.bottom - (prevYValue - minValueY) / rangeY * protRect.height());
				
				for (int j=1; j<plotDataList[i].size(); j++) {
					PlotData data1 = plotDataList[i].get(j);
					long curXValue = data1.date;
					if (!isDaily) {
						curXValue +=  data1.time;
					}
					float curYValue = data1.value;
					float x2 = (float) (protRect.left + (curXValue - minValueX) / rangeX * protRect.width());
					float y2 = (float) (protRect.bottom - (curYValue - minValueY) / rangeY * protRect.height());
					canvas.drawLine(x1, y1, x2, y2, protLinePaint);
					
					x1 = x2;
					y1 = y2;
				}
			}
		}

		// 点を表示します。
		for (int i=0; i<plotDataList.length; i++) {
			if (plotDataList[i] != null && plotDataList[i].size() >= 1) {
				for (int j=0; j<plotDataList[i].size(); j++) {
					
					PlotData data = plotDataList[i].get(j);
					long curXValue = data.date;
					if (!isDaily) {
						curXValue +=  data.time;
					}
					float curYValue = data.value;
					float x = (float) (protRect.left + (curXValue - minValueX) / rangeX * protRect.width());
					float y = (float) (protRect.bottom - (curYValue - minValueY) / rangeY * protRect.height());
					
					// The marker defaults to the series index, so series 0 gets a hollow circle
					// and series 1 a filled one unless type overrides it.
					int idx = i;
					if (data.type != null) {
						idx = data.type;
					}
					
					// Fill is drawn first, then the black anti-aliased outline on top of it.
					drawPoint(idx, canvas, x, y, true);
					drawPoint(idx , canvas, x, y, false);
				}
			}
		}
				
		return bmp;
	}
	
	/**
	 * Draws one marker of half-size ps centred on x,y, either filled or outlined in a single pass.
	 * Indices 0-1 give a circle, 2-3 an upward triangle, 4-5 a square and 6-7 a downward triangle.
	 * Any other index, including 8 and 9, draws no shape.
	 */
	private void drawPoint(int index, Canvas canvas, float x, float y, boolean isFill) {
		
		int ps = 4;
		
		Paint pointPaint = new Paint();

		// 塗りつぶし色を決定します。
		int fillColor = Color.WHITE;
		// Even indices 0-8 fill white and odd 1-9 fill black; any other index keeps the white
		// default.
		switch (index) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 8:
			fillColor = Color.WHITE;
			break;
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
			fillColor = Color.BLACK;
			break;
		}

		
		if (isFill) {
			pointPaint.setColor(fillColor);
			pointPaint.setStyle(Paint.Style.FILL);
			pointPaint.setAntiAlias(false);
		}
		else {
			pointPaint.setColor(Color.BLACK);
			pointPaint.setStyle(Paint.Style.STROKE);
			pointPaint.setAntiAlias(true);
		}
		
		// パス
		Path path = new Path();
		
		switch (index) {
		case 0:
		case 1: // ●
			canvas.drawCircle(x, y, ps, pointPaint);
			break;
		case 2:
		case 3: // ▲
			// The triangle reaches 0.9*ps above and below the centre, so with ps 4 it is 8 pixels
			// wide and 7.2 tall.
			path.moveTo(x, y - ps * 0.9f);
			path.lineTo(x + ps, y + ps * 0.9f);
			path.lineTo(x - ps, y + ps * 0.9f);
			path.lineTo(x , y - ps * 0.9f);
			canvas.drawPath(path, pointPaint);
			break;
		case 4:
		case 5: // ■
			path.moveTo(x - ps, y - ps);
			path.lineTo(x + ps, y - ps);
			path.lineTo(x + ps, y + ps);
			path.lineTo(x - ps, y + ps);
			path.lineTo(x - ps, y - ps);
			canvas.drawPath(path, pointPaint);
			break;
		case 6:
		case 7: // ▼
			path.moveTo(x , y + ps * 0.9f);
			path.lineTo(x - ps, y - ps * 0.9f);
			path.lineTo(x + ps, y - ps * 0.9f);
			path.lineTo(x , y + ps * 0.9f);
			canvas.drawPath(path, pointPaint);
			break;
		
		}
		
	}
	
}
