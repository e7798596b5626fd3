/*
 * Shows body measurements as a chart over a chosen period ending at the selected date, and hands
 * the date and item choice back to the list screen. A ChartView subclass reads the item kind, date
 * and period from this activity's inherited state each time it sets its draw parameters. It then
 * queries rows in that window sorted by date and time. The result extras tell the caller either to
 * show the list at this date and item or, with "BACK", to go back further.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.mirifen.systems.healthcare.dao.BodyMeasurementDao;
import jp.co.mirifen.systems.healthcare.draw.ChartView;

/**
 * 身体測定グラフ
 */
public class BodyMeasurementGraphActivity extends BaseGraphActivity implements View.OnClickListener {

    private BodyMeasurementDao mDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 親
        super.onCreate(savedInstanceState);
        setContentView(R.layout.body_measurement_graph);

        // ActivityTitle
        setTitle(R.string.body_graph_title);

        // データ設定
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);
        mBtnList = (Button) findViewById(R.id.btnList);
        mBtnList.setOnClickListener(this);

        mDao = getDao(BodyMeasurementDao.class);

        // グラフ描画
        ViewGroup vg = (ViewGroup) findViewById(R.id.llyGraph);
        vg.addView(new ChartView(this, "TARGET_DT", "TARGET_TM") {

            @Override
            protected void setDrawParameter() {
                kindCode = getSearchKindCode();
                setColNameY(mDao.getColumnName(kindCode));

                // The window is read at draw time, so changing the date or period moves it: maxX
                // is the selected moment and minX lies getTermMinusMSec milliseconds before it.
                maxX = mCalendar.getTimeInMillis();
                minX = maxX - getTermMinusMSec();
            }

            @Override
            protected Cursor getData() {
                // Rows are bounded by the minX and maxX set in setDrawParameter, so that must run
                // first; sorting by date then time keeps points in time order.
                Cursor c = mDao.query(minX, maxX, getSearchKindCode(), null, "TARGET_DT asc,TARGET_TM asc");
                return c;
            }
        }, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        init(R.array.list_bodymesurement_item_name, R.array.list_bodymesurement_item_value, R.array.graph_body_term, R.array.graph_body_term_value);
    }

    public void onClick(View v) {
        Intent data = new Intent();
        switch (v.getId()) {
        case R.id.btnDate: // 年月
            selectDate();
            break;
        case R.id.btnList: // 一覧
            data.putExtra("date", mCalendar.getTimeInMillis());
            // The list selects position kind + 1 in its own spinner, so graph position 0 opens
            // list position 1.
            data.putExtra("kind", mKindSpinner.getSelectedItemPosition());
            setResult(RESULT_OK, data);
            finish();
            break;
        case R.id.btnBack: // もどる
            data.putExtra("BACK", true);
            setResult(RESULT_OK, data);
            finish();
            break;
        default:
            break;
        }
    }

}
