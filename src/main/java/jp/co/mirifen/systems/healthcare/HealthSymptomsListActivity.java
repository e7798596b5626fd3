/*
 * Lists health-condition memos up to the selected date using a cursor from the DAO, drawn through
 * an inner CursorAdapter. The cursor is closed when the screen pauses or a row is opened, and
 * reloaded on resume or when the edit screen returns. Tapping a row opens the edit screen with
 * that row's id. Results coming back from it can close this screen, move the selected date, or
 * just reload the list. The back button returns the selected date to the caller as "date".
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

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.mirifen.systems.healthcare.dao.HealthSymptomsDao;

/**
 * 体調管理一覧画面
 *
 * 要求事項:なし
 * 特記事項:なし
 */
public class HealthSymptomsListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/* HealthSymptomsDaoクラスインスタンス */
	private HealthSymptomsDao mDao;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_symptoms_list);
		setTitle(R.string.heal_list_title);
		/* 日付ボタン */
		Button btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setOnClickListener(this);
		/* 追加ボタン */
		Button btnInput = (Button) findViewById(R.id.btnInput);
		btnInput.setOnClickListener(this);
		/* 戻るボタン */
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mBtnDate.setOnClickListener(this);

		/* リストのクリックイベントを設定する */
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		/* インスタンス生成 */
		mDao = getDao(HealthSymptomsDao.class);
		/* データを設定する */
		setData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		/* 別の画面に遷移するときにカーソルが開いていたら閉じる */
		if (mCursor != null && !mCursor.isClosed()) {
			// onResume uses the closed state as its signal to reload, so the cursor is closed here
			// rather than set to null.
			mCursor.close();
		}
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		// Reloads only when a cursor was loaded before and has since been closed, by onPause or
		// onItemClick.
		if (mCursor != null && mCursor.isClosed()) {
			/* データを設定する */
			setData();
		}
		super.onResume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setListData() {
		// The previous cursor is closed before it is replaced, so repeated reloads do not leave
		// old cursors open.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		/* 指定日までのデータを取得する */
		mCursor = mDao.queryUpToDate(mCalendar.getTimeInMillis());
		// The adapter receives the cursor positioned on its first row.
		mCursor.moveToFirst();
		/* リストにCursorを設定する */
		HealthSymptomsListAdapter adapter = new HealthSymptomsListAdapter(this, mCursor);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDate:
			/* 日付選択ボタン */
			selectDate();
			break;
		case R.id.btnBack:
			/* 戻るボタン */
			setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
			finish();
			break;
		case R.id.btnInput:
			/* 登録画面へのIntent */
			Intent intent = getIntentHasTime(HealthSymptomsEditActivity.class);
			startActivityForResult(intent, CALL_EDIT);
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cursor is closed before leaving, and onActivityResult reloads the list on return.
		// The record id is read from the hidden id TextView that bindView filled.
		mCursor.close();
		/* IDを取得 */
		String recordId = ((TextView) view.findViewById(R.id.id)).getText().toString();
		/* 更新画面への遷移 */
		Intent intent = new Intent(this, HealthSymptomsEditActivity.class);
		intent.putExtra("id", recordId);
		startActivityForResult(intent, CALL_EDIT);
	}

	/**
	 * リストのAdapter
	 *
	 */
	private class HealthSymptomsListAdapter extends CursorAdapter {

		/* レイアウトの生成を行う */
		private LayoutInflater mInflater;
		/* SimpleDateFormat型 */
		private SimpleDateFormat mFormat;

		public HealthSymptomsListAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
			// The line break in the pattern puts date and time on two lines in the list item.
			mFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			/* ID */
			((TextView) view.findViewById(R.id.id)).setText(
					cursor.getString(cursor.getColumnIndex("_id")));
			/* 中身 */
			((TextView) view.findViewById(R.id.txtMemo)).setText(
					cursor.getString(cursor.getColumnIndex("MEMO_CONDITION")));
			/* 日付・時刻 */
			long date = cursor.getLong(cursor.getColumnIndex("TARGET_DT"));
			// Adds the time offset to the date, as the edit screen does, so the row shows the full
			// moment.
			date += cursor.getLong(cursor.getColumnIndex("TARGET_TM"));
			((TextView) view.findViewById(R.id.dateTime)).setText(mFormat.format(date));
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The item view is inflated without a parent. bindView fills it afterwards.
			return mInflater.inflate(R.layout.health_symptoms_list_item, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the edit screen finishes without a result, such as after cancel or
		// delete. In that case the list is only reloaded.
		if (data != null) {
			/* 戻るボタンが押された場合 */
			if (data.getBooleanExtra("BACK", false)) {
				setResult(RESULT_OK, getIntent().putExtra("date", mCalendar.getTimeInMillis()));
				finish();
				return;
			} else {
				/* 更新された日付を取得する(ない場合は値が設定されていない) */
				long date = data.getLongExtra("date", 0);
				// The default of 0 means no date extra was returned, so the selected date stays as
				// it was.
				if (date > 0) {
					/* 日付情報を更新する */
					mCalendar.setTime(new Date(date));
					setDateText();
				}
			}
		}
		/* データを設定する */
		setData();
		// Every path except the BACK case reaches this reload, which reopens the cursor closed in
		// onItemClick.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
