/*
 * Lists temperature records through a CursorAdapter over a cursor that queryUpToDate returns for
 * the selected date and for the kind chosen in a gender-specific spinner. The screen owns that
 * cursor: it is closed in onPause and requeried on resume or whenever setListData runs. Tapping a
 * row opens the edit screen with that row's id. The input and graph buttons open the edit and
 * graph screens, whose results can change the date or kind, or close this list, before the list
 * reloads.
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
import android.widget.TextView;

import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.TemperatureDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * 体温一覧画面アクティビティ
 */
public class TemperatureListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mTemperatureList;
	
	private TemperatureDao mDao;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temperature_list);
        
        setTitle(R.string.temp_list_title);
        
        Button button = (Button)findViewById(R.id.btnInput);
        button.setOnClickListener(this);
        
        button = (Button)findViewById(R.id.btnGraph);
        button.setOnClickListener(this);
        
        button = (Button)findViewById(R.id.btnBack);
        button.setOnClickListener(this);

        mBtnDate = (Button)findViewById(R.id.btnDate);
        mBtnDate.setOnClickListener(this);

        mDao = getDao(TemperatureDao.class);

		init();
        setData();
    }
    
    @Override
    protected void onPause() {
    	// Closing the cursor frees it while the screen is hidden, and onResume checks isClosed to
    	// know it must reload.
    	if (mCursor != null && ! mCursor.isClosed()) {
    		mCursor.close();
    	}
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloads only if onPause closed the cursor, so the first resume after onCreate, which
    	// already loaded the data, does not query twice.
    	if (mCursor != null && mCursor.isClosed()) {
    		setData();
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnDate :
				selectDate();
				break;
				
			case R.id.btnBack :
	            setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
				finish();
				break;
				
			case R.id.btnInput :
				Intent intent = getIntentHasTime(TemperatureEditActivity.class);
				// Both screens are started for a result so that onActivityResult can pick up a
				// changed date, kind or back request.
				startActivityForResult(intent, CALL_EDIT);
				break;
				
			case R.id.btnGraph :
				intent = getIntentHasTime(TemperatureGraphActivity.class);
				startActivityForResult(intent, CALL_GRAPH);
				break;
				
			default :
				break;
		}
	}
	
	/**
	 * 初期化
	 */
	private void init() {
		int sex = PreferenceUtil.getIntPreferenceValue(this, "key.gendar.pref", 1);
		
		if (sex == 1) {
			init(R.array.tenmerature_array_male, R.array.tenmerature_array_value_male);
		} else {
			init(R.array.tenmerature_array_female, R.array.tenmerature_array_value_female);
		}
        
        mTemperatureList = (ListView)findViewById(R.id.list);
        mTemperatureList.setSelected(true);
        mTemperatureList.setOnItemClickListener(this);
	}
	
    /**
     * データ設定
     */
    @Override
    protected void setData() {
    	setListData();
    }

    @Override
    protected void setListData() {
    	// The previous cursor is closed before a new query replaces it, and a new adapter is set
    	// each time.
    	if (mCursor != null && ! mCursor.isClosed()) {
    		mCursor.close();
    	}
    	
        mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis(), getSearchKindCode());
    	TemperatureListAdapter adapter = new TemperatureListAdapter(getApplicationContext(), mCursor);
        mTemperatureList.setAdapter(adapter);
    }
    
    private class TemperatureListAdapter extends CursorAdapter {
    	private LayoutInflater inflater;
    	
		public TemperatureListAdapter(Context context, Cursor c) {
			super(context, c);
            inflater = LayoutInflater.from(context);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.id)).setText(cursor.getString(cursor.getColumnIndex("_id")));
			((TextView) view.findViewById(R.id.temperature)).setText(cursor.getString(cursor.getColumnIndex("TEMPERATURE")));

			// Type 1 shows the basal label, and any other value shows the normal temperature
			// label.
			if (cursor.getInt(cursor.getColumnIndex("TEMPERATURE_TYPE")) == 1) {
				((TextView) view.findViewById(R.id.kind)).setText(R.string.basal_temperature);
			} else {
				((TextView) view.findViewById(R.id.kind)).setText(R.string.temperature);
			}
			
	        // Date and time are stored separately and summed into one timestamp, as in the edit
	        // screen.
	        Date date = new Date(cursor.getLong(cursor.getColumnIndex("TARGET_DT"))
	        		+ cursor.getLong(cursor.getColumnIndex("TARGET_TM")));
	        ((TextView) view.findViewById(R.id.dateTime)).setText(DateUtil.getDateTimeString(context, date));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.temperature_list_item, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Intent intent = new Intent(this, TemperatureEditActivity.class);
		// The record id comes from the hidden id TextView filled in bindView, not from rowId. It
		// is passed as a string to match the edit screen's getStringExtra.
		intent.putExtra("id", ((TextView)view.findViewById(R.id.id)).getText().toString());
		startActivityForResult(intent, CALL_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// A BACK flag from the graph screen closes this list too and passes the current date
			// on to its own caller.
			if (data.getBooleanExtra("BACK", false)) {
                setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
				finish();
				return;
			}
			
			long date = data.getLongExtra("date", 0);
			// The date defaults to 0 when no date extra was sent, so only a positive date moves
			// the calendar.
			if (date > 0) {
		    	mCalendar.setTime(new Date(date));
				setDateText();
			}
			
			int kind = data.getIntExtra("kind", -1);
			if (kind >= 0) {
				// The list spinner is set one past the position the graph returned; for example,
				// graph position 0 selects list position 1. A value of -1 means no kind was sent.
				mKindSpinner.setSelection(kind + 1);
			}
		}
		// The list reloads even when data is null, as after a delete or a back press in the edit
		// screen, so removed or changed rows show up.
		setData();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
