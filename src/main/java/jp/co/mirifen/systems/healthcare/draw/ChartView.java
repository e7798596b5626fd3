/*
 * Abstract Android View that renders a line chart of health measurements as a single bitmap on
 * each onDraw. Subclasses supply the cursor through getData and set drawer options in
 * setDrawParameter. The base class looks up the Y bounds for kindCode, choosing by the stored
 * gender preference where ranges differ, and widens the X and Y ranges. It copies every limit into
 * its LineChartDraw, paints the resulting bitmap onto the canvas and closes the cursor.
 * onSizeChanged passes the view size to that drawer.
 */
package jp.co.mirifen.systems.healthcare.draw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import jp.co.mirifen.systems.healthcare.R;
import jp.co.mirifen.systems.healthcare.define.KeyDefine;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

public abstract class ChartView extends View {

	/**
	 * Both constructors replace this default, the two-argument one with a fresh LineChartDraw, so
	 * the initializer's instance is never used for drawing.
	 */
	protected LineChartDraw draw = new LineChartDraw();
	/** X軸開始値 */
	protected long minX;
	/** X軸終了値 */
	protected long maxX;
	/** Y軸開始値 */
	protected float minY;
	/** Y軸終了値 */
	protected float maxY;
	/** Y軸開始値を常に0とする場合、true */
	protected boolean isMinZero = false;

	/** カラム名（X軸1） */
	protected String colNameX1;
	/** カラム名（X軸2） */
	protected String colNameX2;
	/** カラム名（Y軸） */
	protected String[] colNameY;
	/** 男女別グラフの場合、true */
	protected boolean isGender = false;
	/** グラフ上下限値表示の場合、true */
	protected boolean isBaseValue = false;
	/** 目標値 */
	protected Float targetValue = null;
	/** グラフ最大値 */
	protected Float mGraphMaxY;
	/** グラフ最小値 */
	protected Float mGraphMinY;
	/** グラフ種別コード */
	protected int kindCode;
    /** 日間グラフの場合はtrue */
    public boolean isDaily = true;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public ChartView(Context context, String colNameX1, String colNameX2, LineChartDraw draw) {
		super(context);
		this.colNameX1 = colNameX1;
		this.colNameX2 = colNameX2;
		// The given drawer is the one object that onSizeChanged sizes and onDraw configures;
		// onDraw writes every limit into it again on each draw.
		this.draw = draw;
	}

	/**
	 * Subclasses call this to name the Y columns; the varargs array is kept as given and passed
	 * unchanged to draw.draw on every onDraw.
	 */
	protected void setColNameY(String... colNameY) {
		this.colNameY = colNameY;
	}

	/**
	 * Gives this view its own new LineChartDraw.
	 */
	public ChartView(Context context, String colNameX1, String colNameX2) {
		this(context, colNameX1, colNameX2, new LineChartDraw());
	}

	/**
	 * 表示サイズが変わったときに呼ばれる
	 *
	 * この中でdrawのサイズを変更する
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Android calls this during layout before the first onDraw and again on every resize, so
		// the drawer always holds the view's current width and height.
		super.onSizeChanged(w, h, oldw, oldh);

		// 描画サイズを設定
		draw.setSize(w, h);
	}

	/**
	 * グラフの上下限値を設定する
	 */
	protected void setGraphRange() {
		// 性別（1:男性、2:女性）
		int gendar = PreferenceUtil.getIntPreferenceValue(getContext(),
				KeyDefine.KEY_GENDAR_PREF, 1);

		// The codes fall into groups that share ranges: 11 and 12 for temperature, 21 to 23 for
		// blood pressure, 30 to 39 for blood glucose, 41 to 46 for body measures, 51 to 67 for lab
		// values and 71 to 74 for insulin. Each matched case sets both bounds. Any other code
		// leaves mGraphMaxY and mGraphMinY as they were.
		switch (kindCode) {
		case 11:
		case 12:
			// 体温
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_temperature_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_temperature_range_min);
			break;
		case 21:
		case 22:
		case 23:
			// 血圧
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_blood_pressure_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_blood_pressure_range_min);
			break;
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
			// 血糖
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_blood_glucose_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_blood_glucose_range_min);
			break;
		case 41:
			// 身長
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_body_length_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_body_length_range_min);
			break;
		case 42:
			// 体重
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_body_weight_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_body_weight_range_min);
			break;
		case 43:
			// body_fat_per
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_body_fat_per_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_body_fat_per_range_min);
			break;
		case 44:
			// BMI
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_body_bmi_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_body_bmi_range_min);
			break;
		case 45:
			// ローレル
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_body_rohrer_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_body_rohrer_range_min);
			break;
		case 46:
			// カウプ
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_body_kaup_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_body_kaup_range_min);
			break;
		case 51:
			// 尿蛋白
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_uric_protein_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_uric_protein_range_min);
			break;
		case 52:
			// 尿糖
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_sugar_qt_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_sugar_qt_range_min);
			break;
		case 53:
			// 赤血球数
			if (gendar == 2) {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_red_bld_cell_range_max_w);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_red_bld_cell_range_min_w);
			} else {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_red_bld_cell_range_max);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_red_bld_cell_range_min);
			}
			break;
		case 54:
			// HB
			if (gendar == 2) {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hb_range_max_w);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hb_range_min_w);
			} else {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hb_range_max);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hb_range_min);
			}
			break;
		case 55:
			// ヘマトクリット
			if (gendar == 2) {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hematocrit_range_max_w);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hematocrit_range_min_w);
			} else {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hematocrit_range_max);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hematocrit_range_min);
			}
			break;
		case 56:
			// 白血球
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_white_bld_cell_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_white_bld_cell_range_min);
			break;
		case 57:
			// 空腹時血糖
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_fasting_glucose_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_fasting_glucose_range_min);
			break;
		case 58:
			// HbA1c
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hba1c_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hba1c_range_min);
			break;
		case 59:
			// クレアチニン
			if (gendar == 2) {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_creachin_range_max_w);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_creachin_range_min_w);
			} else {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_creachin_range_max);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_creachin_range_min);
			}
			break;
		case 60:
			// 尿酸
			if (gendar == 2) {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_uric_acid_range_max_w);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_uric_acid_range_min_w);
			} else {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_uric_acid_range_max);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_uric_acid_range_min);
			}
			break;
		case 61:
			// コレステロール
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_cholesterol_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_cholesterol_range_min);
			break;
		case 62:
			// 中性脂肪
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_neutral_fat_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_neutral_fat_range_min);
			break;
		case 63:
			// HDL
			if (gendar == 2) {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hdl_range_max_w);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hdl_range_min_w);
			} else {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hdl_range_max);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_hdl_range_min);
			}
			break;
		case 64:
			// LDL
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_ldl_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_ldl_range_min);
			break;
		case 65:
			// GOT
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_got_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_got_range_min);
			break;
		case 66:
			// GPT
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_gpt_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_gpt_range_min);
			break;
		case 67:
			// RGT
			if (gendar == 2) {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_rgt_range_max_w);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_rgt_range_min_w);
			} else {
				mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_rgt_range_max);
				mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_biochemical_rgt_range_min);
			}
			break;
		// The four insulin codes share one range.
		case 71:
		case 72:
		case 73:
		case 74:
			// インスリン
			mGraphMaxY = HealthUtil.getFloat(getContext(), R.string.graph_insulin_range_max);
			mGraphMinY = HealthUtil.getFloat(getContext(), R.string.graph_insulin_range_min);
			break;
		}
	}

	/**
	 * 表示時に呼ばれる
	 *
	 * 描画Bitmapを作成し、表示させる。
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// setDrawParameter runs before setGraphRange and the range widening, so any kindCode or
		// flag it changes is already in effect for both.
		super.onDraw(canvas);

		//サブクラス側でdrawクラスに関するパラメータを設定する
		setDrawParameter();

		// グラフ上下限値を設定する
		setGraphRange();

		// This is copied on every draw so the drawer follows any change to the public isDaily
		// field made since the last draw.
		draw.isDaily = isDaily;

		// カーソル取得 (before the X range is widened below, so only the chosen term is read)
		Cursor c = getData();

		// X軸の終端はグラフ両側10％ずつ広げる
		long diff = maxX - minX;
		minX -= diff * 0.1;
		// 日間グラフ以外は終端を1日分延ばす
		if(!isDaily) maxX += 86400000L;
		maxX += diff * 0.1;

		// Float values are immutable, so these working copies can grow without changing the stored
		// bounds that baseValueMax and baseValueMin keep below.
		Float tmpMaxY = mGraphMaxY;
		Float tmpMinY = mGraphMinY;
		if (isBaseValue) {
			// The bounds 100 and 200 give a span of 100, so the axis runs from 80 to 220 while the
			// drawer's base values stay 100 and 200.
			tmpMaxY += (mGraphMaxY - mGraphMinY) * 0.2f;
			tmpMinY -= (mGraphMaxY - mGraphMinY) * 0.2f;
			draw.baseValueMax = mGraphMaxY;
			draw.baseValueMin = mGraphMinY;
		} else {
			// These are reset to null so bounds from an earlier draw with isBaseValue set are not
			// kept by the shared drawer.
			draw.baseValueMax = null;
			draw.baseValueMin = null;
		}

		// Assigning null in the else branch likewise clears a target value left from an earlier
		// draw.
		if (targetValue != null) {
			draw.targetValue = targetValue;
		} else {
			draw.targetValue = null;
		}

		// The finally block closes the cursor whether drawing succeeds or throws.
		try {

			// Unboxing here needs both Float bounds to be non-null, which holds only once
			// setGraphRange has matched kindCode on this or an earlier draw; otherwise a
			// NullPointerException is thrown.
			maxY = tmpMaxY;
			minY = tmpMinY;

			// 常にY軸の開始値を0とする場合
			if (isMinZero) {
				// The axis starts at 0 whatever the lower bound, such as 34 or -8.
				minY = 0;
			}

			// The drawer gets the widened X range and the Y range that may start at zero. minX and
			// maxX keep their widened values in this view after the draw returns.
			draw.minValueX = minX;
			draw.maxValueX = maxX;
			draw.minValueY = minY;
			draw.maxValueY = maxY;

			// The Y labels are switched on with a fixed size on every draw, after
			// setDrawParameter, so these two settings override any values it gave.
			draw.setLabelVisibleY(true);
			draw.setLabelSizeY(1.5f);

			// 描画
			Bitmap bmp = draw.draw(c, colNameX1, colNameX2, colNameY);

			// 表示
			canvas.drawBitmap(bmp, 0, 0, new Paint());
		} finally {
			// カーソルを閉じる
			c.close();
		}

	}

	/**
	 * drawクラスの描画パラメータを設定する
	 */
	protected abstract void setDrawParameter();

	/**
	 * 描画データのカーソルを取得する
	 *
	 * @return
	 */
	protected abstract Cursor getData();
}
