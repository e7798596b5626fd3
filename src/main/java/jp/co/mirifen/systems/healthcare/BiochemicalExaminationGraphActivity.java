/*
 * Plots one biochemical item over a time window and returns to the caller. onCreate wires the
 * back, date and list buttons, then adds an anonymous ChartView. That view's two overrides choose
 * the Y column and reference text for the selected kind, set an X range ending at the chosen date,
 * and query the matching rows in time order. init then fills the item and term spinners from
 * resource arrays. The list and back buttons close the screen with RESULT_OK and extras for the
 * caller.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.mirifen.systems.healthcare.dao.BiochemicalExaminationDao;
import jp.co.mirifen.systems.healthcare.draw.ChartView;

/**
 * 生化学検査グラフ画面アクティビティ
 */
public class BiochemicalExaminationGraphActivity extends BaseGraphActivity
implements View.OnClickListener {

    /** 基準値テキスト */
    private TextView mTxtNote;

    /** DAO */
    private BiochemicalExaminationDao mDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biochemical_examination_graph);

        setTitle(R.string.chem_graph_column_title);

        // 戻るボタンのリスナを登録する
        Button btnBack = (Button)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // 日付ボタンのリスナを登録する
        mBtnDate = (Button)this.findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);

        // リストボタンのリスナを登録する
        mBtnList = (Button)this.findViewById(R.id.btnList);
        mBtnList.setOnClickListener(this);

        // 基準値テキスト取得
        mTxtNote = (TextView)this.findViewById(R.id.txtNote);

        // DAO取得
        mDao = getDao(BiochemicalExaminationDao.class);

        // グラフ描画はビューと共通処理クラスを介して行う
        // テンプレートメソッドから受け取りデータと描画パラメータをセットさせる
        ViewGroup vg = (ViewGroup)findViewById(R.id.llyGraph);
        vg.addView(new ChartView(this, "TARGET_DT", "TARGET_TM") {

            @Override
            protected void setDrawParameter() {
                // kindCode is read from the item spinner each time parameters are set, and getData
                // reads getSearchKindCode again, so both use the current selection.
                kindCode = getSearchKindCode();

                // 指定項目のカラム名をセット
                setColNameY(mDao.getColumnName(kindCode));

                // 基準値表示(51、52の項目は基準値なし)
                if(kindCode != 51 &&
                        kindCode != 52) {
                    // Every kind except 51 and 52 shows the reference text; for those two,
                    // viewBaseValue hides the note.
                    isBaseValue = true;
                } else {
                    isBaseValue = false;
                }

                // 全項目共通で取得する
                setGraphRange();

                // 基準値の表示・非表示
                viewBaseValue(isBaseValue, mGraphMinY, mGraphMaxY);

                // X軸の値をセット
                maxX = mCalendar.getTimeInMillis();
                // The window ends at the selected date and reaches back by the term length. A maxX
                // of 1,000,000,000 ms with a term of 604,800,000 ms gives a minX of 395,200,000.
                minX = maxX - getTermMinusMSec();
            }

            @Override
            protected Cursor getData() {
                // 指定された種別での全データの時系列リストを取得する
                Cursor cursor = mDao.query(minX,
                        maxX,
                        getSearchKindCode(),
                        null,
                        "TARGET_DT asc,TARGET_TM asc"
                );
                // Returns rows between minX and maxX for the current kind, sorted by date and then
                // time so the chart receives them in order.
                return cursor;
            }

        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        // spinner用に名前と実際に使う値の配列を渡して初期化
        this.init(R.array.graph_bitchemical_item_name, R.array.graph_bitchemical_item_value,
                R.array.graph_biochemical_term, R.array.graph_biochemical_term_value);
    }

    /**
     * 基準値テキストの表示・非表示処理
     * @param show 表示、非表示
     * @param min Min値
     * @param max Max値
     */
    private void viewBaseValue(boolean show, Float min, Float max) {
        if(show) {
            mTxtNote.setVisibility(View.VISIBLE);
            // The Float values are concatenated in their string form; 3.5f and 5.0f show as "基準値：
            // 3.5 ～ 5.0".
            mTxtNote.setText( "基準値： " + min + " ～ " + max);
        } else {
            mTxtNote.setVisibility(View.GONE);
        }
    }
    /**
     * No list here: the reference text is shown above the graph, so only the graph is redrawn.
     */
    @Override
    protected void setListData(){
        //今回はグラフ上にtextViewがあるので一覧はなし、グラフのみ再描画
        super.setListData();
    }

    /**
     * ボタン押下時の処理
     *  一覧へ、日付設定、戻るを行う
     * @param view View
     */
    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        switch(view.getId()) {
        // 日付設定
        case R.id.btnDate:
            selectDate();
            break;
        case R.id.btnList:
            // 戻り値をセット
            data.putExtra("date", mCalendar.getTimeInMillis());
            // The kind extra is the item spinner position plus 2, so position 0 returns 2.
            data.putExtra("kind", mKindSpinner.getSelectedItemPosition() + 2);
            this.setResult(Activity.RESULT_OK, data);
            finish();
            break;

        case R.id.btnBack:
            // 戻り値をセット
            data.putExtra("BACK", true);
            // Back also returns RESULT_OK; it differs from the list case by carrying the BACK
            // extra instead of date and kind.
            this.setResult(Activity.RESULT_OK, data);
            this.finish();
            break;
        default:
            break;
        }
    }
}
