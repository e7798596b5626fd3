/*
 * Lists insulin records up to the selected date, optionally filtered by kind, and opens the edit
 * and graph screens. setData queries the DAO and binds the cursor to InsulinListAdapter. It reruns
 * whenever a child screen returns, and on resume if onPause has closed the cursor. A result from
 * the graph screen can move the date or change the kind filter; with BACK it closes this screen
 * too, passing the date on to this screen's caller.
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
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.InsulinDao;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

public class InsulinListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/** インスリンデータ取得クラス */
	private InsulinDao mDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insulin_list_activity);
        setTitle(R.string.insl_list_title);
        Button btnInput = (Button) findViewById(R.id.btnInput);
        btnInput.setOnClickListener(this);
		Button btnGraph = (Button) findViewById(R.id.btnGraph);
		btnGraph.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this); 
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);
        init();
        setData();
    }

	/**
	 * 画面を初期化する
	 */
	private void init() {
		mDao = getDao(InsulinDao.class);
		init(R.array.list_insulin_item_name, R.array.list_insulin_item_value);
	}

	@Override
	protected void setData() {
		ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		// Position 0 of the kind spinner means no filter; other positions shift down by one to the
		// stored kind, so position 3 queries kind 2.
		int selectedKindIdx = ((Spinner)findViewById(R.id.spnKind)).getSelectedItemPosition();
    	if(selectedKindIdx > 0){
    		mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis(), String.valueOf(selectedKindIdx - 1));
    	}
    	else {
    		mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis(), null);
    		mCursor.moveToFirst();
    	}
        InsulinListAdapter adapter = new InsulinListAdapter(this, mCursor);
        list.setAdapter(adapter);
	}

	@Override
	protected void setListData() {
		setData();
	}

	@Override
    protected void onPause() {
    	// The cursor is closed while the screen is hidden; onResume checks isClosed to know it
    	// must query again.
    	if(mCursor != null && !mCursor.isClosed()){
			mCursor.close();
    	}
    	super.onPause();
    }
    
    @Override
	protected void onResume() {
		if(mCursor != null && mCursor.isClosed()){
			setData();
		}
		super.onResume();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, InsulinEditActivity.class);
		// The record id is read back from the row's id TextView, which bindView fills from the _id
		// column.
		String idText = ((TextView)view.findViewById(R.id.id)).getText().toString();
		intent.putExtra("id", idText);
		startActivityForResult(intent, CALL_EDIT);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.btnDate:
			selectDate();
			break;
		case R.id.btnBack:
	        // The current date goes back to the caller so it can show the same day.
	        setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
	        finish();
			break;
		case R.id.btnInput:
	        intent = getIntentHasTime(InsulinEditActivity.class);
	        startActivityForResult(intent, CALL_EDIT);
			break;
		case R.id.btnGraph:
			Intent graphIntent = getIntentHasTime(InsulinGraphActivity.class);
			startActivityForResult(graphIntent, CALL_GRAPH);
			break;
		default:
			break;
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(data != null){
    		if(data.getBooleanExtra("BACK", false)){
    			setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
    			finish();
    			return;
    		}
    		// A missing date extra reads as 0 and leaves the date unchanged.
    		long date = data.getLongExtra("date", 0);
    		if(date > 0){
        		mCalendar.setTime(new Date(date));
        		setDateText();
    		}
    		int kindIdx = data.getIntExtra("kind", -1);
    		// Kind index k from the graph selects position k+1, undoing the shift in setData, so
    		// kind 2 comes back as position 3.
    		if(kindIdx >= 0){
    			mKindSpinner.setSelection(kindIdx + 1);
    		}
    	}
    	// The list is queried again after every returned screen, so new, edited and deleted
    	// records and a changed date all show.
    	setData();
    	super.onActivityResult(requestCode, resultCode, data);
    }
    

    /**
     * インスリンリスト用アダプタ
     *
     */
    private class InsulinListAdapter extends CursorAdapter {
        private LayoutInflater inflater;
        private SimpleDateFormat sdf;

        public InsulinListAdapter(Context context, Cursor c) {
            super(context, c);
            inflater = LayoutInflater.from(context);
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.insulinlistitem, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView)view.findViewById(R.id.id)).setText(cursor.getString(cursor.getColumnIndex("_id")));
            // INSULIN_TIME is stored as the slot's spinner position, so it indexes the same time
            // array the edit screen uses.
            String[] timeArray = getResources().getStringArray(R.array.insuline_time);
            ((TextView) view.findViewById(R.id.txtInsulinType)).setText(HealthUtil.getInsulinName(cursor.getInt(cursor.getColumnIndex("INSULIN_TYPE"))));
            ((TextView) view.findViewById(R.id.txtInsulinAmount)).setText(cursor.getString(cursor.getColumnIndex("INSULIN_AMOUNT")));
            ((TextView) view.findViewById(R.id.txtInsulinTime)).setText(timeArray[cursor.getInt(cursor.getColumnIndex("INSULIN_TIME"))]);
			// 日付部分と時刻部分を取得してミリ秒
			long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
			// The shown moment is the date column plus the time column, as in the edit screen.
			date += cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
            ((TextView)view.findViewById(R.id.dateTime)).setText(sdf.format(date));
        }
        
    }

}
