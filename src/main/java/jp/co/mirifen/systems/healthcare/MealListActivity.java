/*
 * Lists the meal records for the date held in mCalendar, filtered by the kind chosen in the
 * spnKind spinner, and opens MealEditActivity for a new entry or a tapped row. setData closes any
 * previous cursor, queries MealDao.queryUpToDate and binds the result through the inner
 * MealListAdapter. It runs again after every edit screen returns, through setListData, and in
 * onResume when onPause has closed the cursor. The back button returns the current date to the
 * caller.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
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
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.MealDao;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

/**
 * 食事一覧クラス
 */
public class MealListActivity extends BaseListActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** DAO */
	private MealDao mDao;
	/** ID */
	private String mId;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meal_list);
		setTitle(R.string.meal_list_title);

		// ボタン
		Button btnInput = (Button) this.findViewById(R.id.btnInput);
		btnInput.setOnClickListener(this);
		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// 日付ボタン
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);

		// DAO
		mDao = getDao(MealDao.class);

		init();
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDate:
			selectDate();
			break;
		case R.id.btnBack:
			// Back returns the selected date so the menu screen follows any date change made here.
			setResult(Activity.RESULT_OK,
					getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
			break;
		case R.id.btnInput:
			// No "id" extra is added, so the edit screen opens in create mode.
			Intent intent = getIntentHasTime(MealEditActivity.class);
			startActivityForResult(intent, CALL_EDIT);
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Edit screens may return a saved date; a positive value moves the list to that day, while
		// a missing extra reads as 0 and is ignored. The list reloads in every case, including
		// cancel.
		if (data != null) {
			long date = data.getLongExtra("date", 0);
			if (date > 0) {
				mCalendar.setTime(new Date(date));
				setDateText();
			}
		}
		setData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The record id is read from the id TextView that bindView fills, not from the position or
		// the adapter's id argument.
		String itemId = ((TextView)view.findViewById(R.id.id)).getText().toString();

		Intent intent = new Intent(this, MealEditActivity.class);
		intent.putExtra("id", itemId);
		startActivityForResult(intent, CALL_EDIT);
	}

	/** 初期化 */
	private void init() {
		ListView list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);
		// Passes the spinner labels and their matching values to the inherited init(int, int).
		init(R.array.meal_list_array, R.array.meal_list_array_value);
	}

	/** {@inheritDoc} */
	@Override
	protected void setData() {
        // The previous cursor is closed before it is replaced, so only one stays open.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        // The selected spinner label is turned into the kind code used as the query filter.
        Integer code = HealthUtil.getMealKindCode(((Spinner)findViewById(R.id.spnKind))
				.getSelectedItem().toString());
        mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis(), code);
        mCursor.moveToFirst();

		MealListAdapter adpt = new MealListAdapter(this, mCursor);
        ListView list = (ListView)findViewById(R.id.list);
        list.setAdapter(adpt);
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void setListData() {
		// Inherited hook; here it only reloads the list.
		setData();
	};

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		// onPause closes the cursor, so a closed, non-null cursor marks a return to this screen
		// and triggers a reload.
		if (mCursor != null && mCursor.isClosed()) {
			setData();
        }
		super.onResume();
	}

	/**
	 * 食事アダプタークラス
	 */
	private class MealListAdapter extends CursorAdapter {

	    /**
	     * Binds each cursor row to a meal_list_item view; CursorAdapter reuses views, so every
	     * field is set again on each bind.
	     */
	    private LayoutInflater inflater;
	    private SimpleDateFormat sdf;

	    /**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param c カーソル
		 */
	    public MealListAdapter(Context context, Cursor c) {
	        super(context, c);
	        this.inflater = LayoutInflater.from(context);
	        // Date and time are printed on two lines, "yyyy/MM/dd" above "HH:mm".
	        sdf = new SimpleDateFormat("yyyy/MM/dd\nHH:mm");
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor c) {
	        String description = c.getString(c.getColumnIndex("MEAL_DETAIL"));
	        String calorie = c.getString(c.getColumnIndex("CALOROE"));
	        // MEAL_KIND is 1-based, so kind 1 maps to index 0 of meal_edit_array, matching the
	        // edit screen's spinner.
	        String kind = getResources().getStringArray(R.array.meal_edit_array)[c.getInt(c.getColumnIndex("MEAL_KIND")) - 1];

	        ((TextView) view.findViewById(R.id.id)).setText(c.getString(c.getColumnIndex("_id")));
	        ((TextView) view.findViewById(R.id.txtDescription)).setText(description);

	        // CALOROE is NULL when the amount was left empty, because MealEditActivity stores
	        // empty text as null.
	        if (calorie != null) {
	        	((TableRow) view.findViewById(R.id.trGlucoseAmount)).setVisibility(View.VISIBLE);
	        	((TextView) view.findViewById(R.id.txtGlucoseAmount)).setText(calorie);
	        } else {
	        	// 再利用されたビューに前の行の値を残さない
	        	((TableRow) view.findViewById(R.id.trGlucoseAmount)).setVisibility(View.GONE);
	        }

	        ((TextView) view.findViewById(R.id.txtKind)).setText(kind);

	        // The full instant is TARGET_DT plus TARGET_TM, summed the same way as in
	        // MealEditActivity.setData.
	        long date = c.getLong(c.getColumnIndex("TARGET_DT"));
	        date += c.getLong(c.getColumnIndex("TARGET_TM"));
	        ((TextView) view.findViewById(R.id.dateTime)).setText(sdf.format(date));
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        return inflater.inflate(R.layout.meal_list_item, null);
	    }
	}

}
