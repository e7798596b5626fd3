/*
 * Shows the biochemical examination records for the date held in mCalendar, filtered by the kind
 * chosen in mKindSpinner, and opens the edit or graph screens from buttons or a tapped row.
 * onCreate wires the buttons, calls init to bind the list view, then calls setData, which closes
 * any previous cursor, queries the DAO and attaches a new adapter. The inner adapter inflates a
 * fresh row for every position and hides each item whose value is null or not of the selected
 * kind. Results from the edit or graph screens update the date and spinner, then re-query through
 * setData.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.BiochemicalExaminationDao;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

/**
 * 生化学検査一覧画面
 *
 */
public class BiochemicalExaminationListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * DAO obtained from the base class in onCreate; setData queries it on every refresh.
     */
    private BiochemicalExaminationDao mDao;
    /**
     * Looked up in init; setData attaches a new adapter to it on each refresh.
     */
    private ListView mBiochemicalList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.biochemical_examination_list);

        setTitle(R.string.chem_list_title);

        // 日付ボタン押下
        mBtnDate = (Button)findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);

        // 入力ボタン押下
        Button btn = (Button)findViewById(R.id.btnInput);
        btn.setOnClickListener(this);

        // グラフボタン押下
        btn = (Button)findViewById(R.id.btnGraph);
        btn.setOnClickListener(this);

        // 戻るボタン押下
        btn = (Button)findViewById(R.id.btnBack);
        btn.setOnClickListener(this);

        mDao = getDao(BiochemicalExaminationDao.class);

        // 初期表示
        init();
        setData();
    }

    @Override
    protected void onResume() {
        if ((mCursor != null) || (mCursor.isClosed())) {
            setData();
        }
        super.onResume();
    }

    /**
     * ボタン押下時処理
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnDate:
            selectDate();
            break;
        case R.id.btnBack:
            // Returns the selected date in milliseconds under "date" so the caller can stay on the
            // same day.
            setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
            finish();
            break;
        case R.id.btnInput:
            // 生化学検査入力画面へ
            Intent intent = getIntentHasTime(BiochemicalExaminationEditActivity.class);
            // CALL_EDIT and CALL_GRAPH are not told apart in onActivityResult; every result is
            // handled the same way.
            startActivityForResult(intent, CALL_EDIT);
            break;
        case R.id.btnGraph:
            // 生化学検査グラフ画面へ
            intent = getIntentHasTime(BiochemicalExaminationGraphActivity.class);
            startActivityForResult(intent, CALL_GRAPH);
            break;
        default:
            break;
        }
    }

    /**
     * 画面初期化
     */
    private void init() {
        // Passes the label and value arrays for the kind selector to the base-class init; the
        // spinner position chosen from them drives both the query and the adapter's filter.
        init(R.array.biochemicam_examination_array, R.array.biochemicam_examination_array_value);
        mBiochemicalList = (ListView)findViewById(R.id.list);
        mBiochemicalList.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
        mBiochemicalList.setOnItemClickListener(this);
    }

    /**
     * データ設定
     */
    protected void setData() {
        // Closes the previous cursor before replacing it so each refresh leaves one cursor open;
        // the null check covers the case where no cursor has been set yet.
        if ((mCursor != null) && (!mCursor.isClosed())) {
            mCursor.close();
        }
        // The query is keyed by the selected date in milliseconds and the selected kind code, so a
        // change to either shows only after setData runs again.
        mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis(), getSearchKindCode());
        // A new adapter is built each time because its constructor snapshots the spinner position
        // and kind code.
        BiochemicalExaminationListAdapter adapter = new BiochemicalExaminationListAdapter(this, mCursor);
        mBiochemicalList.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
        mBiochemicalList.setAdapter(adapter);
    }

    protected void setListData() {
    	setData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // A true "BACK" extra means the child screen asked to return all the way: this screen
            // passes its date on and finishes without re-querying.
            if (data.getBooleanExtra("BACK", false)) {
                setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
                finish();
                return;
            }
            long date = data.getLongExtra("date", 0);
            // A missing "date" extra reads as 0 and is ignored, leaving the current date in place.
            if (date > 0) {
                // 保存した日付を日付選択に引き渡す
                mCalendar.setTime(new Date(date));
                setDateText();
            }

            int kind = data.getIntExtra("kind", -1);
            // A missing "kind" reads as -1 and is ignored. The spinner position is the index plus
            // one because bindView treats position 0 as showing every item; a returned index of 2
            // selects position 3.
            if (kind >= 0) {
                // 保存した検査項目のindexを入力選択に引き渡す
                mKindSpinner.setSelection((kind + 1));
            }
        }

        // 遷移元での変更を反映
        setData();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats the summed date and time in bindView as year/month/day hour:minute.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * Adapter state kept on the activity: each new adapter's constructor overwrites mCur,
     * inflater, mIdx and mKind, so only the latest adapter's values are in effect.
     */
    private Cursor mCur;
	private LayoutInflater inflater;
	private View mView;
	private int mIdx;
	private int mKind;
	
    /**
     * Row adapter over the DAO cursor. It ignores convertView and inflates a fresh row for every
     * position, so bindView can hide views with GONE without ever having to make them visible
     * again on a reused row.
     */
    private class BiochemicalExaminationListAdapter extends CursorAdapter {
    	
    	public BiochemicalExaminationListAdapter(Context context, Cursor c){
            super(context, c);
            inflater = LayoutInflater.from(context);
            
            mCur = c;
            // Starts on the first row; getView moves the cursor to each requested position anyway.
            mCur.moveToFirst();
            
            // Position 0 shows every item; any other position shows only the item whose code
            // equals mKind.
            mIdx = mKindSpinner.getSelectedItemPosition();
            mKind = getSelectedKindCode();
    	}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // newView is called before the cursor moves, which is harmless because newView only
		    // inflates and never reads the cursor.
		    View view = newView(BiochemicalExaminationListActivity.this, mCur, parent);
		    mCur.moveToPosition(position);
		    bindView(view, BiochemicalExaminationListActivity.this, mCur);
		    return view;
		}
    	
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The record id goes into a TextView in the row so onItemClick can read it back from
			// the tapped view.
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			((TextView)view.findViewById(R.id.id)).setText(id);
			
			// Urine protein and urine sugar are stored as integers and turned into display names
			// by HealthUtil; a null name hides the item just as a null column does.
			String uricProtein = HealthUtil.getSugarOrProteinName(cursor.getInt(cursor.getColumnIndex("ALBUMINURIA_QT")));
			String uricAcid = cursor.getString(cursor.getColumnIndex("URIC_ACID"));
			String redCell = cursor.getString(cursor.getColumnIndex("RED_BLD_CELL"));
			String whiteCell = cursor.getString(cursor.getColumnIndex("WHITE_BLD_CELL"));
			String hemogrobine = cursor.getString(cursor.getColumnIndex("HB"));
			String hematocrit = cursor.getString(cursor.getColumnIndex("HEMATOCRIT"));
			String uricSugar = HealthUtil.getSugarOrProteinName(cursor.getInt(cursor.getColumnIndex("SUGAR_QT")));
			String cholesterol = cursor.getString(cursor.getColumnIndex("CHOLESTEROL"));
			String hdl = cursor.getString(cursor.getColumnIndex("HDL"));
			String ldl = cursor.getString(cursor.getColumnIndex("LDL"));
			String got = cursor.getString(cursor.getColumnIndex("GOT"));
			String gpt = cursor.getString(cursor.getColumnIndex("GPT"));
			String ganmaGt = cursor.getString(cursor.getColumnIndex("RGT"));
			String neutralFat = cursor.getString(cursor.getColumnIndex("NEUTRAL_FAT"));
			String fastingGlucose = cursor.getString(cursor.getColumnIndex("FASTING_GLUCOSE"));
			String creachinin = cursor.getString(cursor.getColumnIndex("CREACHIN"));
			String hba = cursor.getString(cursor.getColumnIndex("HBA"));

			// Each item below follows one rule: show the value with its unit when it is non-null
			// and either position 0 is selected or mKind equals that item's code, from 51 for
			// urine protein through 67 for gamma-GT; otherwise hide both the value and its label.
			// With mKind 53, for example, only the red cell count can appear.
			if ((uricProtein != null) && ((mIdx == 0) || (mKind == 51))) {
				((TextView)view.findViewById(R.id.uric_protein)).setText(uricProtein);
			} else {
				((TextView)view.findViewById(R.id.uric_protein)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblUricProtein)).setVisibility(View.GONE);
			}
			if ((uricSugar != null) && ((mIdx == 0) || (mKind == 52))) {
				((TextView)view.findViewById(R.id.sugar_urine)).setText(uricSugar);
			} else {
				((TextView)view.findViewById(R.id.sugar_urine)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblSugarUrine)).setVisibility(View.GONE);
			}
			if ((redCell != null) && ((mIdx == 0) || (mKind == 53))) {
				((TextView)view.findViewById(R.id.red_cell_count)).setText(redCell + "万個");
			} else {
				((TextView)view.findViewById(R.id.red_cell_count)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblRedCellCount)).setVisibility(View.GONE);
			}
			if ((hemogrobine != null) && ((mIdx == 0) || (mKind == 54))) {
				((TextView)view.findViewById(R.id.hemogrobine)).setText(hemogrobine + "g/dl");
			} else {
				((TextView)view.findViewById(R.id.hemogrobine)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblHemogrobine)).setVisibility(View.GONE);
			}
			if ((hematocrit != null) && ((mIdx == 0) || (mKind == 55))) {
				((TextView)view.findViewById(R.id.hematocrit)).setText(hematocrit + "%");
			} else {
				((TextView)view.findViewById(R.id.hematocrit)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblHematocrit)).setVisibility(View.GONE);
			}
			if ((whiteCell != null) && ((mIdx == 0) || (mKind == 56))) {
				((TextView)view.findViewById(R.id.leukocyte_count)).setText(whiteCell + "個");
			} else {
				((TextView)view.findViewById(R.id.leukocyte_count)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblLeukocyteCount)).setVisibility(View.GONE);
			}
			if ((fastingGlucose != null) && ((mIdx == 0) || (mKind == 57))) {
				((TextView)view.findViewById(R.id.fasting_glucose)).setText(fastingGlucose + "mg/dl");
			} else {
				((TextView)view.findViewById(R.id.fasting_glucose)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblFastingGlucose)).setVisibility(View.GONE);
			}
			if ((hba != null) && ((mIdx == 0) || (mKind == 58))) {
				((TextView)view.findViewById(R.id.hba1c)).setText(hba + "%");
			} else {
				((TextView)view.findViewById(R.id.hba1c)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblHba1c)).setVisibility(View.GONE);
			}
			if ((creachinin != null) && ((mIdx == 0) || (mKind == 59))) {
				((TextView)view.findViewById(R.id.creatinine)).setText(creachinin + "mg/dl");
			} else {
				((TextView)view.findViewById(R.id.creatinine)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblCreatinine)).setVisibility(View.GONE);
			}
			if ((uricAcid != null) && ((mIdx == 0) || (mKind == 60))) {
				((TextView)view.findViewById(R.id.uric_acid)).setText(uricAcid + "mg/dl");
			} else {
				((TextView)view.findViewById(R.id.uric_acid)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblUricAcid)).setVisibility(View.GONE);
			}
			if ((cholesterol != null) && ((mIdx == 0) || (mKind == 61))) {
				((TextView)view.findViewById(R.id.total_cholesterol)).setText(cholesterol + "mg/dl");
			} else {
				((TextView)view.findViewById(R.id.total_cholesterol)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblTotalCholesterol)).setVisibility(View.GONE);
			}
			if ((neutralFat != null) && ((mIdx == 0) || (mKind == 62))) {
				((TextView)view.findViewById(R.id.neutral_fat)).setText(neutralFat + "mg/dl");
			} else {
				((TextView)view.findViewById(R.id.neutral_fat)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblNeutralFat)).setVisibility(View.GONE);
			}
			if ((hdl != null) && ((mIdx == 0) || (mKind == 63))) {
				((TextView)view.findViewById(R.id.hdl_cholestetrol)).setText(hdl + "mg/dl");
			} else {
				((TextView)view.findViewById(R.id.hdl_cholestetrol)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblHdlCholesterol)).setVisibility(View.GONE);
			}
			if ((ldl != null) && ((mIdx == 0) || (mKind == 64))) {
				((TextView)view.findViewById(R.id.ldl_cholestetol)).setText(ldl + "mg/dl");
			} else {
				((TextView)view.findViewById(R.id.ldl_cholestetol)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblLdlCholesterol)).setVisibility(View.GONE);
			}
			if ((got != null) && ((mIdx == 0) || (mKind == 65))) {
				((TextView)view.findViewById(R.id.got)).setText(got + "IU/L");
			} else {
				((TextView)view.findViewById(R.id.got)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblGot)).setVisibility(View.GONE);
			}
			if ((gpt != null) && ((mIdx == 0) || (mKind == 66))) {
				((TextView)view.findViewById(R.id.gpt)).setText(gpt + "IU/L");
			} else {
				((TextView)view.findViewById(R.id.gpt)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblGpt)).setVisibility(View.GONE);
			}
			if ((ganmaGt != null) && ((mIdx == 0) || (mKind == 67))) {
			    ((TextView)view.findViewById(R.id.r_gtp)).setText(ganmaGt + "IU/L");
			} else {
				((TextView)view.findViewById(R.id.r_gtp)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.lblGammaGtp)).setVisibility(View.GONE);
			}
			
			// TARGET_DT and TARGET_TM are added as longs and the sum is formatted as milliseconds
			// since the epoch, because DateFormat.format accepts a Number.
			long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
			date += cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
			((TextView)view.findViewById(R.id.dateTime)).setText(sdf.format(date));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated with a null parent, so layout params on the item's root element are not
            // applied by the list.
            return inflater.inflate(R.layout.biochemical_examination_list_item, null);
        }



    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = getIntentHasTime(BiochemicalExaminationEditActivity.class);
		// Passes the record id, read back from the row's id TextView, as a string extra; the edit
		// screen opens with the same request code as the Input button.
		intent.putExtra("id", ((TextView)view.findViewById(R.id.id)).getText().toString());
		startActivityForResult(intent, CALL_EDIT);
	}
}
