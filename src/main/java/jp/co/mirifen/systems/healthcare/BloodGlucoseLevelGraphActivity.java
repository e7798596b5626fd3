/*
 * Shows a line chart of glucose readings over a period that ends at the selected date. An
 * anonymous LineChartDraw turns the query cursor into plot series. It normally builds one series,
 * or eight split by GLUCOSE_DIVISION when the kind code is 30. An anonymous ChartView sets the X
 * range and target line before each query to the DAO. The init call at the end of onCreate sets up
 * the kind and term selections the chart reads. The back and list buttons hand control back to the
 * caller through setResult.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.mirifen.systems.healthcare.dao.BloodGlucoseDao;
import jp.co.mirifen.systems.healthcare.draw.ChartView;
import jp.co.mirifen.systems.healthcare.draw.LineChartDraw;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * 血糖値推移グラフ表示画面
 *
 */
public class BloodGlucoseLevelGraphActivity extends BaseGraphActivity implements View.OnClickListener {
	
	/** 血糖値DAO */
	private BloodGlucoseDao mDao;
	/**
	 * mTxtTarget shows the target from preferences; mTxtNote is visible only for kind codes 30 and
	 * 39.
	 */
	private TextView mTxtTarget,mTxtNote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_glucose_level_graph);
		setTitle(R.string.bld_gluc_graph_title);

		// ボタンのイベント設定
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		mBtnDate = (Button)findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
		mBtnList = (Button)findViewById(R.id.btnList);
		mBtnList.setOnClickListener(this);
		mTxtTarget = (TextView)findViewById(R.id.txtTarget);
		mTxtNote = (TextView)findViewById(R.id.txtNote);
		
		mDao = getDao(BloodGlucoseDao.class);
		
		//描画用クラスのインスタンス生成
		LineChartDraw draw = new LineChartDraw() {
			
			@Override
			public List<PlotData>[] getPlotDataList(Cursor c, String colNameX1, String colNameX2, String[] colNameY) {
				// The kind code is read on every call, so a changed selection takes effect at the
				// next draw.
				int kindCode = getSearchKindCode();
				
				int indexX1 = c.getColumnIndexOrThrow(colNameX1);
		        int indexX2 = -1;
		        if (colNameX2 != null) {
		            indexX2 = c.getColumnIndexOrThrow(colNameX2);
		        }
		        
		        //プロットデータリスト（種別ごとの場合は測定時期ごとに分ける）
		        List<PlotData>[] plotDataList = new List[1];
		        // Kind 30 splits points into eight series indexed by GLUCOSE_DIVISION, so
		        // divisions must lie in 0 to 7 for this kind.
		        if (kindCode == 30) {
		        	plotDataList = new List[8];
		        }
		        for (int i=0; i < plotDataList.length; i++) {
		        	plotDataList[i] = new ArrayList<PlotData>();
				}

		        int indexY = c.getColumnIndexOrThrow(colNameY[0]);
		        int indexT = c.getColumnIndexOrThrow("GLUCOSE_DIVISION");
		        
		        int idx=0;
		        // Holds the last point added to each series, used to detect a second reading on
		        // the same day.
		        PlotData[] pre = new PlotData[8];
				// Walks every row from the first, advancing once per iteration for getCount rows.
				c.moveToFirst();
	            for (int i = 0; i < c.getCount(); i++) {
	            	PlotData data = new PlotData();
	                data.date = c.getLong(indexX1);
	                if (indexX2 >= 0) {
	                    data.time = c.getLong(indexX2);
	                }
	                // Rows with a null value are skipped entirely: they are not plotted and do not
	                // update pre.
	                data.value = c.isNull(indexY) ? null : c.getFloat(indexY);
	                data.type = c.getInt(indexT);
	                if (data.value != null) {
		                if (kindCode == 30) {
		                	idx = data.type;
		                }
	                	// 日単位の場合、同じ日付の前データは後のデータで置き換える
	                	if (isDaily && pre[idx] != null && pre[idx].date == data.date) {
	                		// In daily mode, rows arrive sorted by date and then time, so the
	                		// later reading wins. For example, two rows with the same TARGET_DT at
	                		// 07:00 and 19:00 leave only the 19:00 point.
	                		plotDataList[idx].remove(pre[idx]);
	                	}
	                	// Type stays on each point only for kind 39, where all readings share
	                	// series 0; otherwise it is cleared.
	                	if (kindCode != 39) {
	                		data.type = null;
	                	}
	                	
	                	plotDataList[idx].add(data);
	                	
	                	pre[idx] = data;
	                }
	                c.moveToNext();
	            }
			
			return plotDataList;
			}
		};
		
		//レイアウトにChartViewを追加
		ViewGroup vg = (ViewGroup) findViewById(R.id.llyGraph);
		vg.addView(new ChartView(this, "TARGET_DT", "TARGET_TM", draw) {
			
			
			@Override
			protected void setDrawParameter() {
				// Kind 39 turns off daily mode so every reading is plotted rather than one per
				// day.
				kindCode = getSearchKindCode();
				if (kindCode == 39) {
					isDaily = false;
				}
				if (kindCode == 30 || kindCode == 39) {
					mTxtNote.setVisibility(View.VISIBLE);
				} else {
					mTxtNote.setVisibility(View.GONE);
				}
				//設定
				setColNameY("GLUCOSE_LV");
				String targetString;
				Float target = null;
				// A missing preference makes parseFloat throw on null, and a non-numeric one
				// throws too; either way target stays null and the label is hidden.
				try {
					targetString = PreferenceUtil.getPreferenceValue(getContext(), "key.target.glucose",null);
					target = Float.parseFloat(targetString);
				}catch(Exception e) {
				}
				if (target == null) {
					mTxtTarget.setVisibility(View.GONE);
				} else {
					mTxtTarget.setText("目標値： " + target);
					mTxtTarget.setVisibility(View.VISIBLE);
				}
				targetValue = target;
				// The X range runs from the selected date back by the term length.
				maxX = mCalendar.getTimeInMillis();
				minX = maxX - (getTermMinusMSec());
				
			}
			
			@Override
			protected Cursor getData() {
				// -1 queries every division: kinds 30 and 39 need all rows, and spinner position 0
				// also yields -1.
				int division = -1;
				if (kindCode != 30 && kindCode != 39) {
					division = mKindSpinner.getSelectedItemPosition() - 1;
				}
				// Sorting by date and then time is what the same-day replacement in
				// getPlotDataList relies on.
				Cursor c = mDao.query(minX, maxX, division, null, "TARGET_DT asc,TARGET_TM asc");
				
				return c;
			}
		}, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		init(R.array.blood_glucose_array, R.array.blood_glucose_array_value,
			 R.array.graph_blood_glucose_term, R.array.graph_blood_glucose_term_value);
	}
	
	/**
	 * イベントハンドラ
	 */
	public void onClick(View view) {
		// The date button sets no result; only back and list finish this screen.
		Intent data = new Intent();
		switch(view.getId()) {
		case R.id.btnBack:
			//戻るボタン：戻る
			data.putExtra("BACK", true);
			setResult(RESULT_OK,data);
			finish();
			break;
		case R.id.btnList:
			//リストボタン：値を一覧Activityへ渡し、一覧Activityに切り替え
			data.putExtra("date", mCalendar.getTimeInMillis());
			// The kind is the spinner position, which the list screen applies directly with
			// setSelection.
			data.putExtra("kind", mKindSpinner.getSelectedItemPosition());
			setResult(RESULT_OK,data);
			finish();
			break;
		case R.id.btnDate:
			
			//日付選択ダイアログ
			selectDate();
			
			break;
		}		
	}
			
}
