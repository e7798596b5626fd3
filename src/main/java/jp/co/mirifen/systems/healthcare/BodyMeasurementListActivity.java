/*
 * Lists body measurement records up to the selected date, filtered to one item or showing all of
 * them, and opens the edit and graph screens from it. The activity owns one cursor in the
 * inherited mCursor: setListData replaces it with a fresh query and a new adapter, while onPause
 * and the navigation handlers close it. onResume reloads when it finds the cursor closed. Results
 * from the edit and graph screens update the date and item selection and always trigger a reload,
 * while a "BACK" result finishes this screen too. The inner adapter inflates a row per record and
 * shows only the fields that match the selected item.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.BodyMeasurementDao;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * 身体測定一覧
 */
public class BodyMeasurementListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private BodyMeasurementDao mDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 親
        super.onCreate(savedInstanceState);

        setContentView(R.layout.body_measurement_list);

        // ActivityTitle
        setTitle(R.string.body_list_title);

        // データ設定
        Button btnInput = (Button) findViewById(R.id.btnInput);
        btnInput.setOnClickListener(this);
        Button btnGraph = (Button) findViewById(R.id.btnGraph);
        btnGraph.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);

        ((ListView) findViewById(R.id.list)).setOnItemClickListener(this);

        init();
        setData();
    }

    @Override
    protected void onPause() {
        // Closing here releases the cursor while the screen is hidden; onResume sees it closed and
        // queries again.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A null cursor means no query has run yet, so nothing is reloaded here.
        if (mCursor != null) {
            if (mCursor.isClosed()) {
                setData();
            }
        }
        super.onResume();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // The cursor is closed before leaving, and onActivityResult reloads the list when the edit
        // screen returns.
        mCursor.close();
        // The record id comes from the id TextView set in bindView, not from rowId.
        String id = ((TextView)view.findViewById(R.id.id)).getText().toString();

        Intent i = new Intent(this, BodyMeasurementEditActivity.class);
        i.putExtra("id", id);
        startActivityForResult(i, CALL_EDIT);
    }

    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btnDate: // 年月
            selectDate();
            break;
        case R.id.btnBack: // もどる
            mCursor.close();
            setResult(RESULT_OK, getIntent()
                    .putExtra("date", mCalendar.getTimeInMillis()));
            finish();
            break;
        case R.id.btnInput: // 入力
            Intent intent = getIntentHasTime(BodyMeasurementEditActivity.class);
            startActivityForResult(intent, CALL_EDIT);
            break;
        case R.id.btnGraph: // グラフ
            intent = getIntentHasTime(BodyMeasurementGraphActivity.class);
            startActivityForResult(intent, CALL_GRAPH);
            break;
        default:
            break;
        }

    }

    /**
     * 初期化
     */
    private void init() {

        init(R.array.body_measurement_array, R.array.body_measurement_array_value);
        mDao = getDao(BodyMeasurementDao.class);
    }

    protected void setListData() {

        ListView list = (ListView) findViewById(R.id.list);

        // Any previous cursor is closed before the new query, so only one stays open.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        // 現在日時以下の将来のデータを省くため
        mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis(), getSearchKindCode());
        mCursor.moveToFirst();

        // A new adapter each time captures the current spinner position and kind code, so a
        // changed filter only shows after a reload.
        BodyMeasurementAdapter adapter = new BodyMeasurementAdapter(this, mCursor);
        list.setAdapter(adapter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            // A back result from the graph screen closes this screen as well, passing the current
            // date up.
            if (data.getBooleanExtra("BACK", false)) {
                setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
                finish();
                return;
            }

            // 日にち取得
            long date = data.getLongExtra("date", 0);
            // A date of 0 or a missing extra leaves the current date alone.
            if (date > 0) {
                mCalendar.setTime(new Date(date));
                setDateText();
            }
            // 項目区分取得
            int kind = data.getIntExtra("kind", -1);
            if (kind >= 0) {
                // The graph reports its own spinner position, and adding 1 lines it up with this
                // spinner, where position 0 shows every field.
                mKindSpinner.setSelection(kind + 1);
            }
        }
        // The reload runs on every return, including a delete or cancelled edit that sends back no
        // data.
        setData();
        super.onActivityResult(requestCode, resultCode, data);

    }

    private class BodyMeasurementAdapter extends CursorAdapter {

        private LayoutInflater inflater;
        private SimpleDateFormat sdf;
        private int mAge;
        private int mIdx;
        private int mKind;
        private Cursor mCur;

        public BodyMeasurementAdapter(Context context, Cursor c) {
            super(context, c);

            inflater = LayoutInflater.from(context);
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            mAge = PreferenceUtil.getIntPreferenceValue(context, "key.age.pref");
            // Captured once per adapter: mIdx 0 shows every field; otherwise only the field whose
            // kind code equals mKind is shown.
            mIdx = mKindSpinner.getSelectedItemPosition();
            mKind = getSearchKindCode();
            mCur = c;
            mCur.moveToFirst();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Viewを取得
            View view = newView(BodyMeasurementListActivity.this, mCur, parent);

            // Cursorの指定の位置の情報をここに連結する
            mCur.moveToPosition(position);
            this.bindView(view, BodyMeasurementListActivity.this, mCur);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // 各項目を取得
            String bh = cursor.getString(cursor.getColumnIndex("LENGTH")); // 身長
            String bw = cursor.getString(cursor.getColumnIndex("WEIGHT")); // 体重
            String bf = cursor.getString(cursor.getColumnIndex("BODY_FAT_PER")); // 体脂肪率
            String bmi = cursor.getString(cursor.getColumnIndex("BMI")); // BMI
            String rohrel = cursor.getString(cursor.getColumnIndex("ROHRER")); // ローレル指数
            String kaup = cursor.getString(cursor.getColumnIndex("KAUP")); // カウプ指数

            ((TextView) view.findViewById(R.id.id)).setText(cursor.getString(cursor
                    .getColumnIndex("_id")));

            // 各レイアウトの表示/非表示
            if (bh != null
                    && (mIdx == 0 || mKind == 41)) {
                ((TableRow) view.findViewById(R.id.trBodyHeight)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txtBodyHeight)).setText(bh);
            } else {
                ((TableRow) view.findViewById(R.id.trBodyHeight)).setVisibility(View.GONE);
            }
            if (bw != null
                    && (mIdx == 0 || mKind == 42)) {
                ((TableRow) view.findViewById(R.id.trBodyWeight)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txtBodyWeight)).setText(bw);
            } else {
                ((TextView) view.findViewById(R.id.lblBodyWeight)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.txtBodyWeight)).setVisibility(View.GONE);
            }
            if (bf != null
                    && (mIdx == 0 || mKind == 43)) {
                ((TableRow) view.findViewById(R.id.trBodyFat)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txtBodyFat)).setText(bf);
            } else {
                ((TableRow) view.findViewById(R.id.trBodyFat)).setVisibility(View.GONE);
            }
            // Kaup (46), Rohrer (45) and BMI (44) share lblBMI and txtBMI, and each matching
            // non-null value overwrites them. BMI, checked last, wins if several are set, and with
            // none matching those views keep their layout state.
            if (kaup != null
                    && (mIdx == 0 || mKind == 46)) {
                ((TextView) view.findViewById(R.id.lblBMI)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txtBMI)).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.lblBMI)).setText(R.string.kaup);
                ((TextView) view.findViewById(R.id.txtBMI)).setText(kaup);
            }
            if (rohrel != null
                    && (mIdx == 0 || mKind == 45)) {
                ((TextView) view.findViewById(R.id.lblBMI)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txtBMI)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.lblBMI)).setText(R.string.rohrer);
                ((TextView) view.findViewById(R.id.txtBMI)).setText(rohrel);
            }
            if (bmi != null
                    && (mIdx == 0 || mKind == 44)) {
                ((TextView) view.findViewById(R.id.lblBMI)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txtBMI)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.lblBMI)).setText(R.string.bmi);
                ((TextView) view.findViewById(R.id.txtBMI)).setText(bmi);
            }

            // 日付
            long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
            // The date and time columns are added back together, as in the edit screen, before
            // formatting as yyyy/MM/dd HH:mm.
            date += cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
            ((TextView) view.findViewById(R.id.dateTime)).setText(sdf.format(date));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.body_measurement_list_item, null);
        }

    }

}
