/*
 * Lists doctor memos for the date held in mCalendar, through a CursorAdapter fed by
 * DoctorDao.queryUpToDate. The date button picks another date, Input opens the editor for a new
 * memo, and tapping a row opens the editor with that row's _id. The _id is read back from a text
 * view in the row. When the editor returns, a positive "date" extra moves the list to that date,
 * and the data is always reloaded. The cursor is closed in onPause and fetched again in onResume.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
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

import jp.co.mirifen.systems.healthcare.dao.DoctorDao;

public class DoctorMemoListActivity extends BaseListActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener  {

    private DoctorDao mDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back returns the current date as well, so the caller can follow the date chosen here.
        setContentView(R.layout.doctor_memo_list);
        setTitle(R.string.doct_list_title);
        // 縦向き固定
        setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button btn = (Button)findViewById(R.id.btnDate);
        btn.setOnClickListener(this);

        btn = (Button)findViewById(R.id.btnInput);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnBack);
        btn.setOnClickListener(this);
        mBtnDate = (Button)findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);
        ((ListView)findViewById(R.id.list))
            .setOnItemClickListener(this);

        setData();

    }

    /**
     * 一覧表示を設定する
     */
    protected void setListData() {
        // The DAO is fetched again on each reload.
        mDao = getDao(DoctorDao.class);

        // Any previous cursor is closed before it is replaced, so only one list cursor is open at
        // a time.
        if(mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }

        // The current calendar value in milliseconds is the only filter passed to the query.
        mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis());

        DoctorMemoAdapter adapter = new DoctorMemoAdapter(this, mCursor);

        ((ListView)findViewById(R.id.list)).setAdapter(adapter);
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnDate:
            selectDate();
            break;
        case R.id.btnBack:
            setResult(RESULT_OK,
                getIntent().putExtra("date", mCalendar.getTimeInMillis()));
            finish();
            break;

        case R.id.btnInput:
            // No "id" extra is set, so the editor opens in new-memo mode.
            Intent intent = getIntentHasTime(
                DoctorMemoEditActivity.class);
            startActivityForResult(intent, CALL_EDIT);
            break;

        default:
            break;
        }
    }

    /* (非 Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // リスト要素からIDを取得
        String itemId =
            ((TextView)view.findViewById(R.id.id)).getText().toString();

        // The id comes from the row's R.id.id view, which bindView fills from the _id column.
        Intent intent = new Intent(this, DoctorMemoEditActivity.class);
        intent.putExtra("id", itemId);
        startActivityForResult(intent, CALL_EDIT);

    }

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // When the editor finishes without setting a result (delete or cancel), the data is null.
        // The default of 0 covers a missing "date" extra.
        if(data != null) {
            long date = data.getLongExtra("date", 0);
            if(date > 0) {
                mCalendar.setTime(new Date(date));
                setDateText();
            }
        }

        // Reloads in every case, so deletions and cancelled edits are reflected too.
        setData();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // カーソルを閉じる
        if(mCursor != null && !mCursor.isClosed()) {
            // The cursor is closed while the screen is hidden, and onResume uses that closed state
            // to decide whether to query again.
            mCursor.close();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 閉じられたカーソルを再取得する
        if(mCursor != null && mCursor.isClosed()) {
            // Queries again only when a cursor existed and was closed in onPause; on first
            // creation onCreate has already loaded the data.
            setData();
        }
        super.onResume();
    }

    /**
     * Binds each cursor row to a list item that shows the memo text, the hidden id and the date
     * and time.
     */
    private class DoctorMemoAdapter extends CursorAdapter {

        private LayoutInflater inflater;
        private SimpleDateFormat sdf;

        public DoctorMemoAdapter(Context context, Cursor c) {
            super(context, c);
            inflater = LayoutInflater.from(context);
            // The pattern puts the date on the first line and the hours and minutes on the second.
            sdf = new SimpleDateFormat("yyyy/MM/dd\nHH:mm");
        }

        /* (非 Javadoc)
         * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            long date;

            ((TextView)view.findViewById(R.id.id))
                .setText(
                    cursor.getString(
                        cursor.getColumnIndex("_id")));

            ((TextView)view.findViewById(R.id.txtMemo))
                .setText(
                    cursor.getString(
                        cursor.getColumnIndex("MEMO_DOCTOR")));

            // 日付・時間を設定
            date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
            // The time offset is added to the date, as in the editor, to get the moment that is
            // displayed.
            date += cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
            ((TextView)view.findViewById(R.id.dateTime)).setText(
                sdf.format(date));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Only the layout is inflated here; CursorAdapter calls bindView for the content,
            // including when a view is reused.
            View view = inflater.inflate(R.layout.doctor_memo_list_item, null);

            return view;
        }
    }
}
