/*
 * Shows the health history home screen: two strips of the latest values (height, weight, one body
 * index, blood pressure, blood glucose) and a scrolling list of recent records of every kind.
 * setData builds both from the DAOs, and the inner CursorAdapter binds each history row by its
 * table type. The list cursor lives in mCursor: onPause and onItemClick close it, onResume
 * rebuilds through setData only when it is closed, and onActivityResult rebuilds after any child
 * screen returns. Tapping a row reads the type the adapter stored in the row and opens the
 * matching per-type list screen, while three buttons open input, settings and send screens.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import jp.co.mirifen.systems.healthcare.dao.BloodGlucoseDao;
import jp.co.mirifen.systems.healthcare.dao.BloodPressureDao;
import jp.co.mirifen.systems.healthcare.dao.BodyMeasurementDao;
import jp.co.mirifen.systems.healthcare.dao.HistoryDao;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * 履歴一覧画面
 *
 */
public class HistoryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/** 履歴一覧View **/
	private ListView mHistoryList;

	/** カーソル **/
	private Cursor mCursor;

	/**
	 * Request code shared by every child screen started here; onActivityResult never checks it and
	 * refreshes for every return.
	 */
	private final int CALL_ACTIVITY = 0;


	/**
	 * Order matters here: the layout must be set before any findViewById, and mHistoryList must be
	 * assigned before setData runs, because setData ends by calling setAdapter on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.history_list);

		//画面の向き設定
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		//履歴リスト
		mHistoryList = (ListView) this.findViewById(R.id.list);
		// Gives the list a solid white background drawable.
		mHistoryList.setBackgroundDrawable(new PaintDrawable(Color.WHITE));
		mHistoryList.setSelected(true);
		// Row taps go to onItemClick, which relies on the hidden tableType text that bindView
		// writes into each row.
		mHistoryList.setOnItemClickListener(this);

		//データ設定
		setData();

		//入力ボタン
		Button btnInput = (Button) this.findViewById(R.id.btnInput);
		// The three buttons share one listener, and onClick tells them apart by view id.
		btnInput.setOnClickListener(this);

		//Blogに送信ボタン
		Button btnSendData = (Button)this.findViewById(R.id.btnSendData);
		btnSendData.setOnClickListener(this);

		//設定ボタン
		Button btnSetting = (Button)this.findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(this);

		//初回起動時は年齢設定をする
		int age = PreferenceUtil.getIntPreferenceValue(this, "key.age.pref", -1);
		// A stored age of -1 is the default returned when no age has been saved, so the first
		// launch stores 20. This file stores the age but does not read it again.
		if(age == -1){
			//初回起動
			//年齢の設定を初期化
			PreferenceUtil.setPreferenceValue(this, "key.age.pref", 20);
		}

		//リリース時のみ送信ボタンを表示
		if(PreferenceUtil.getBooleanPreferenceValue(this, "key.blog.release")){
			// リリースなので表示する
			btnSendData.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE, not GONE, so the hidden send button still takes up its space and the
			// other buttons do not move.
			btnSendData.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Closes the list cursor whenever the screen leaves the foreground; onResume uses the closed
	 * state as its signal to reload.
	 */
	protected void onPause() {
		if (mCursor != null) {
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}
		super.onPause();
	}

	/**
	 * Reloads only when the cursor was closed (after onPause or a row tap). When onActivityResult
	 * has already run setData, the cursor is open again and no second load happens.
	 */
	protected void onResume() {
		super.onResume();
		if (mCursor != null) {
			if (mCursor.isClosed()) {
				setData();
			}
		}
	}

	/**
	 * Runs for every return from a child screen, whatever the request or result code. The records
	 * and the release flag may differ after input, settings or send screens, so both the data and
	 * the send button's visibility are recomputed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			//データ設定
			setData();

			if(PreferenceUtil.getBooleanPreferenceValue(this, "key.blog.release")){
				// リリースなので表示する
				((Button)this.findViewById(R.id.btnSendData)).setVisibility(View.VISIBLE);
			}else{
				((Button)this.findViewById(R.id.btnSendData)).setVisibility(View.INVISIBLE);
			}

		// The base class is called only after the refresh.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {

		// Every branch starts its screen for a result, so onActivityResult refreshes the lists
		// when the user comes back.
		Intent intent;
		switch (v.getId()) {
		case R.id.btnInput:
			// The input menu intent comes from the base class helper rather than a plain Intent.
			intent = this.getIntentHasTime(MenuActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);

			break;
		case R.id.btnSetting:
			// The settings screen can change which body index is shown and whether sending is
			// released, and the refresh on return picks that up.
			intent = new Intent(getApplicationContext(), SettingMenuActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
			break;
		case R.id.btnSendData:
			//Blogに送信のため画面遷移
			intent = new Intent(getApplicationContext(), SendDataActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
			break;
		default:
			break;
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The screen is chosen by the row's stored table type, not by position or id. 0
		// temperature, 1 blood pressure, 2 glucose, 3 body, 4 biochemical, 5 symptom memo, 6
		// doctor memo, 7 meal and 8 insulin; any other value opens nothing.
		Intent intent;
		// The list cursor is closed before leaving, so onResume later sees it closed and reloads.
		if (!mCursor.isClosed()) {
			mCursor.close();
		}
		// bindView always writes String.valueOf of an int here, so parseInt receives a plain
		// integer such as "3".
		int tableType = Integer.parseInt(((TextView) view.findViewById(R.id.tableType)).getText().toString());
		if ( 3 == tableType ) {
			/** 身体測定リスト */
			intent = new Intent(this, BodyMeasurementListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		} else if ( 1 == tableType ) {
			/** 血圧リスト */
			intent = new Intent(this, BloodPressureListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		} else if ( 2 == tableType ) {
			/** 血糖リスト */
			intent = new Intent(this, BloodGlucoseLevelListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		} else if ( 0 == tableType ) {
			/** 体温リスト */
			intent = new Intent(this, TemperatureListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		} else if ( 4 == tableType ) {
			/** 生化学検査リスト */
			intent = new Intent(this, BiochemicalExaminationListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		} else if ( 5 == tableType ) {
			/** 健康・症状メモリスト */
			intent = new Intent(this, HealthSymptomsListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		} else if ( 6 == tableType ) {
			/** お医者さんメモリスト */
			intent = new Intent(this, DoctorMemoListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		} else if ( 8 == tableType ) {
			/** インシュリン量リスト */
			intent = new Intent(this, InsulinListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		} else if ( 7 == tableType ) {
			/** 食事量リスト */
			intent = new Intent(this, MealListActivity.class);
			this.startActivityForResult(intent, CALL_ACTIVITY);
		}

	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.co.mirifen.systems.healthcare.BaseActivity#setData()
	 */
	@Override
	protected void setData() {
		//最新データ表示領域をクリア
		final ViewGroup vg = (ViewGroup)this.findViewById(R.id.llyNewBase1);
		// Rebuilds the whole screen. Both strips are emptied first because setNewData only appends
		// views; without the clearing, each refresh would add another copy of every latest value.
		if(vg.getChildCount() > 0 ){
			vg.removeAllViews();
		}
		final ViewGroup vg2 = (ViewGroup)this.findViewById(R.id.llyNewBase2);
		if(vg2.getChildCount() > 0 ){
			vg2.removeAllViews();
		}

		// 最新身体測定データに取得
		Cursor c = null;
		// The three DAOs are fetched once and reused for all the queries below.
		final BodyMeasurementDao bodyMeasurementDao = this.getDao(BodyMeasurementDao.class);
		final BloodPressureDao bloodPressureDao =  this.getDao(BloodPressureDao.class);
		final BloodGlucoseDao bloodGlucoseDao = this.getDao(BloodGlucoseDao.class);

		// Each query reads column 0 of its first row. When the cursor is empty, a single null is
		// passed, which setNewData shows as ---. The finally block closes the cursor even if
		// building the view throws.
		c = bodyMeasurementDao.getNewLength();
		try{
			if(c.moveToFirst()){
				this.setNewData(R.id.llyNewBase1, R.string.height, R.string.unit_cm, c.getFloat(0));
			}else{
				this.setNewData(R.id.llyNewBase1, R.string.height, R.string.unit_cm, (Float)null);
			}
		}finally{
			c.close();
		}

		c = bodyMeasurementDao.getNewWeight();
		try{
			if(c.moveToFirst()){
				this.setNewData(R.id.llyNewBase1, R.string.weight, R.string.unit_kg, c.getFloat(0));
			}else{
				this.setNewData(R.id.llyNewBase1, R.string.weight, R.string.unit_kg, (Float)null);
			}
		}finally{
			c.close();
		}

		// カウプ指数表示
		if(HealthUtil.isKaup(this)){
			// Kaup and Rohrer rows pass a null unit resource, so the unit text keeps its layout
			// default.
			c = bodyMeasurementDao.getNewKaup();
			try{
				if(c.moveToFirst()){
					this.setNewData(R.id.llyNewBase1, R.string.kaup, null, c.getFloat(0));
				}else{
					this.setNewData(R.id.llyNewBase1, R.string.kaup, null, (Float)null);
				}
			}finally{
				c.close();
			}
		}else if(HealthUtil.isRohrer(this)){
			//ローレル指数表示
			c = bodyMeasurementDao.getNewRohrer();
			try{
				if(c.moveToFirst()){
					this.setNewData(R.id.llyNewBase1, R.string.rohrer, null, c.getFloat(0));
				}else{
					this.setNewData(R.id.llyNewBase1, R.string.rohrer, null, (Float)null);
				}
			}finally{
				c.close();
			}
		}else{
			// BMI

			c = bodyMeasurementDao.getNewBmi();
			try{
				if(c.moveToFirst()){
					this.setNewData(R.id.llyNewBase1, R.string.bmi, null, c.getFloat(0));
				}else{
					this.setNewData(R.id.llyNewBase1, R.string.bmi, null, (Float)null);
				}

			}finally{
				c.close();
			}

		}


		// 最新血圧データに取得
		c =bloodPressureDao.getNewPressure();
		try{
			if(c.moveToFirst()){
				// Both floats are joined with a hyphen, e.g. 120.0 and 80.0 show as 120.0-80.0
				// followed by the mmHg unit.
				this.setNewData(R.id.llyNewBase2, R.string.blood_pressure, R.string.unit_mmHg, c.getFloat(0), c.getFloat(1));
			}else{
				// A single null yields --- instead of two dashed halves.
				this.setNewData(R.id.llyNewBase2, R.string.blood_pressure, R.string.unit_mmHg,  (Float)null);
			}
		}finally{
			c.close();
		}

		//最新血糖値に取得
		c =bloodGlucoseDao.getNewBloodGlucose();
		try{
			if(c.moveToFirst()){
				this.setNewData(R.id.llyNewBase2, R.string.blood_glucose_level, R.string.unit_mgDl, c.getFloat(0));
			}else{
				this.setNewData(R.id.llyNewBase2, R.string.blood_glucose_level, R.string.unit_mgDl, (Float)null);
			}
		}finally{
			c.close();
		}


		// Asks the root to measure and lay out again now that the strips have new children.
		final View root = this.findViewById(R.id.root);
		root.requestLayout();



		// DBより最新の一覧データを取得
		final HistoryDao historyDao = this.getDao(HistoryDao.class);
		// The row limit comes from a string resource; a non-numeric value there would throw
		// NumberFormatException.
		final int limit = Integer
				.valueOf(this.getString(R.string.historyLimit));
		// The fresh cursor replaces mCursor, which is the cursor the pause, resume and click
		// handlers check and close.
		mCursor = historyDao.getHistory(limit);

		// 履歴リストに設定
		mHistoryList.setAdapter(new HistoryListAdapter(this, mCursor));

	}

	/**
	 * 最新データを画面に設定する
	 * @param baseId 最新データの基レイアウトID
	 * @param nameResId 名称リソースID（項目名）
	 * @param unitResId 単位リソースID
	 * @param value 値
	 */
	private void setNewData(int baseId, Integer nameResId, Integer unitResId, Float ... value){

		// 最新データのレイアウトを作成する
		final ViewGroup vg = (ViewGroup)this.getLayoutInflater().inflate(R.layout.history_newvalue, null);
		// Inflates one title, value, unit block per call and appends it to the strip given by
		// baseId.
		final TextView txtTitle = (TextView)vg.findViewById(R.id.txtTitle);
		final TextView txtValue = (TextView)vg.findViewById(R.id.txtValue);
		final TextView txtUnit = (TextView)vg.findViewById(R.id.txtUnit);
		final TextView txtDelim = (TextView)vg.findViewById(R.id.txtDelim);

		// All four texts are forced to white here, whatever the layout declares.
		txtTitle.setTextColor(Color.WHITE);
		txtValue.setTextColor(Color.WHITE);
		txtUnit.setTextColor(Color.WHITE);
		txtDelim.setTextColor(Color.WHITE);

		// A null resource id leaves the layout's default text; the body index rows pass a null
		// unit.
		if(nameResId != null){
			txtTitle.setText(nameResId);
		}

		if(unitResId != null){
			txtUnit.setText(unitResId);
		}

		// Values are joined with "-". A null stops the loop after appending ---, so (120.0, 80.0)
		// gives 120.0-80.0 and (null) gives ---. Float values print through String.valueOf, e.g.
		// 65.0 rather than 65.
		StringBuilder sb = new StringBuilder();
		for(Float f:value){
			if(f == null){
				sb.append("---");
				break;
			}
			if(sb.length() > 0){
				sb.append("-");
			}
			sb.append(f);
		}
		txtValue.setText(sb.toString());

		final ViewGroup vg2 = (ViewGroup)this.findViewById(baseId);
		// Appended at the end of the strip, so the order of calls in setData sets the order on
		// screen.
		vg2.addView(vg);


	}

	/**
	 * 履歴リスト用のアダプタ
	 */
	private class HistoryListAdapter extends CursorAdapter {
		/** レイアウトインフレータ **/
		private LayoutInflater mInflater;
		/** フォーマット **/
		private SimpleDateFormat mDateFormat;

		/**
		 * Rows are created by newView and filled by bindView. The date format shows month, day,
		 * hour and minute with Japanese month and day markers.
		 */
		public HistoryListAdapter(Context context, Cursor c) {
			// The cursor passed in becomes the adapter's data source. setData passes the same
			// cursor it stores in mCursor.
			super(context, c);
			this.mInflater = LayoutInflater.from(context);
			this.mDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.CursorAdapter#bindView(android.view.View,
		 *      android.content.Context, android.database.Cursor)
		 */
		public void bindView(View view, Context context, Cursor c) {

			((TextView)view.findViewById(R.id.id)).setText(c.getString(c.getColumnIndex("_id")));

			// DATE and TIME are added together and the sum is formatted as epoch milliseconds;
			// DateFormat.format accepts any Number this way.
			final long date = c.getLong(c.getColumnIndex("DATE"));
			final long time = c.getLong(c.getColumnIndex("TIME"));
			final String listTitle = this.mDateFormat.format(date + time);
			((TextView) view.findViewById(R.id.dateTime)).setText(listTitle);
			// The type is also written into the hidden tableType view because onItemClick reads it
			// back from the clicked row.
			int tableType = c.getInt(c.getColumnIndex("TABLE_TYPE"));
			((TextView) view.findViewById(R.id.tableType)).setText(String.valueOf(tableType));
			// Row views are recycled across types, so every bind must set all nine sections:
			// exactly the section for this type is VISIBLE and the other eight are GONE.
			view.findViewById(R.id.typeBody).setVisibility(tableType == 3 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.typeBloodPressure).setVisibility(tableType == 1 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.typeGlucose).setVisibility(tableType == 2 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.typeTemperature).setVisibility(tableType == 0 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.typeBiochemical).setVisibility(tableType == 4 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.typeDoctorMemo).setVisibility(tableType == 6 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.typeMeal).setVisibility(tableType == 7 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.typeHealthSymptoms).setVisibility(tableType == 5 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.typeInsulin).setVisibility(tableType == 8 ? View.VISIBLE : View.GONE);

		// Body rows hide height and weight when the value is null or empty. The other checks in
		// this method test only for null.
		if ( 3 == tableType ) {
				// All body values are read as strings, so they print exactly as stored with a
				// fixed cm or kg suffix added.
				String height = c.getString(c.getColumnIndex("LENGTH"));
				String weight = c.getString(c.getColumnIndex("WEIGHT"));
				String bmi = c.getString(c.getColumnIndex("BMI"));

				String rohrer = c.getString(c.getColumnIndex("ROHRER"));
				String kaup = c.getString(c.getColumnIndex("KAUP"));

				if(height != null && (!height.equals(""))){
					view.findViewById(R.id.txtBodyHeight).setVisibility(View.VISIBLE);
					view.findViewById(R.id.lblBodyHeight).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.txtBodyHeight)).setText(height + "cm");
				}else{
					view.findViewById(R.id.txtBodyHeight).setVisibility(View.GONE);
					view.findViewById(R.id.lblBodyHeight).setVisibility(View.GONE);
				}

				if(weight != null  && (!weight.equals(""))){
					view.findViewById(R.id.txtBodyWeight).setVisibility(View.VISIBLE);
					view.findViewById(R.id.lblBodyWeight).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.txtBodyWeight)).setText(weight + "kg");
				}else{
					view.findViewById(R.id.txtBodyWeight).setVisibility(View.GONE);
					view.findViewById(R.id.lblBodyWeight).setVisibility(View.GONE);
				}

				//カウプ指数（ローレル指数）、それ以外はBMIを表示する
				if(HealthUtil.isKaup(context)){
					((TextView) view.findViewById(R.id.txtBMI)).setText(kaup);
					((TextView) view.findViewById(R.id.lblBMI)).setText("カウプ指数: ");
					view.findViewById(R.id.txtBMI).setVisibility(View.VISIBLE);
					view.findViewById(R.id.lblBMI).setVisibility(View.VISIBLE);
				}else if(HealthUtil.isRohrer(context)){
					((TextView) view.findViewById(R.id.txtBMI)).setText(rohrer);
					((TextView) view.findViewById(R.id.lblBMI)).setText("ローレル指数: ");
					view.findViewById(R.id.txtBMI).setVisibility(View.VISIBLE);
					view.findViewById(R.id.lblBMI).setVisibility(View.VISIBLE);
				}else{
					if(HealthUtil.isBMI(context)){
						((TextView) view.findViewById(R.id.txtBMI)).setText(bmi);
						((TextView) view.findViewById(R.id.lblBMI)).setText("BMI: ");
						view.findViewById(R.id.txtBMI).setVisibility(View.VISIBLE);
						view.findViewById(R.id.lblBMI).setVisibility(View.VISIBLE);
					}else{
						//計算しない
						view.findViewById(R.id.txtBMI).setVisibility(View.GONE);
						view.findViewById(R.id.lblBMI).setVisibility(View.GONE);
					}
				}

			} else if ( 1 == tableType ) {
				// Systolic and diastolic are joined as text, e.g. 130 and 85 show as 130-85mmHg.
				String txt = c.getString(c.getColumnIndex("BLD_PRESS_HIGH"));
				txt += "-";
				txt +=	c.getString(c.getColumnIndex("BLD_PRESS_LOW"));
				final String pulse = c.getString(c.getColumnIndex("BLD_PULSE"));
				((TextView) view.findViewById(R.id.txtPressure)).setText(txt + "mmHg");
				// The pulse label and value appear only when a pulse was stored.
				if ( pulse != null ) {
					((TextView) view.findViewById(R.id.lblPulse)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.txtPulse)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.txtPulse)).setText(pulse);
				} else {
					((TextView) view.findViewById(R.id.lblPulse)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.txtPulse)).setVisibility(View.GONE);
				}
			} else if ( 2 == tableType ) {
				// Division codes 0 to 7 become meal-timing labels placed before the level, e.g. 1
				// and 140 give 朝食後 140 followed by the mg_per_dl string.
				int division = c.getInt(c.getColumnIndex("GLUCOSE_DIVISION"));
				String glucose = c.getString(c.getColumnIndex("GLUCOSE_LV"));
				String value = null;
				switch (division) {
				case 0:
					value = "朝食前";
					break;
				case 1:
					value = "朝食後";
					break;
				case 2:
					value = "昼食前";
					break;
				case 3:
					value = "昼食後";
					break;
				case 4:
					value = "夕食前";
					break;
				case 5:
					value = "夕食後";
					break;
				case 6:
					value = "就寝前";
					break;
				case 7:
					value = "その他";
					break;
				default:
					break;
				}
				value += " " + glucose + HistoryListActivity.this.getString(R.string.mg_per_dl);
				((TextView) view.findViewById(R.id.txtGlucose)).setText(value);
			} else if ( 0 == tableType ) {
				// Type 2 uses the temperature label and type 1 the basal temperature label; any
				// other type leaves the label as the view already had it.
				int type = c.getInt(c.getColumnIndex("TEMPERATURE_TYPE"));

				if(type == 2) {
					((TextView) view.findViewById(R.id.lblTemperature)).setText(HistoryListActivity.this.getString(R.string.temperature) + ":");
				}else if(type == 1){
					((TextView) view.findViewById(R.id.lblTemperature)).setText(HistoryListActivity.this.getString(R.string.basal_temperature) + ":");
				}

				// The stored text is put into the format_temperature resource as its argument.
				String txt = c.getString(c.getColumnIndex("TEMPERATURE"));
				((TextView) view.findViewById(R.id.txtTemperature)).setText(HistoryListActivity.this.getString(R.string.format_temperature, txt));
			} else if ( 4 == tableType ) {

				//アルブミン尿定性
				String uricProtein = HealthUtil.getSugarOrProteinName(c.getInt(c.getColumnIndex("ALBUMINURIA_QT")));
				// Each biochemical item is shown with its label and a fixed unit only when
				// non-null, and is otherwise hidden. The two qualitative urine items first go
				// through HealthUtil.getSugarOrProteinName, and the null check applies to that
				// name.
				String uricAcid = c.getString(c.getColumnIndex("URIC_ACID"));
				String redCell = c.getString(c.getColumnIndex("RED_BLD_CELL"));
				String whiteCell = c.getString(c.getColumnIndex("WHITE_BLD_CELL"));
				String hemogrobine = c.getString(c.getColumnIndex("HB"));
				String hematocrit = c.getString(c.getColumnIndex("HEMATOCRIT"));
				//尿糖
				String uricSugar = HealthUtil.getSugarOrProteinName(c.getInt(c.getColumnIndex("SUGAR_QT")));
				// Lipid, liver and kidney values are read as text, so they print exactly as stored
				// with their unit appended below.
				String cholesterol = c.getString(c.getColumnIndex("CHOLESTEROL"));
				String hdl = c.getString(c.getColumnIndex("HDL"));
				String ldl = c.getString(c.getColumnIndex("LDL"));
				String got = c.getString(c.getColumnIndex("GOT"));
				String gpt = c.getString(c.getColumnIndex("GPT"));
				String ganmaGt = c.getString(c.getColumnIndex("RGT"));
				String neutralFat = c.getString(c.getColumnIndex("NEUTRAL_FAT"));
				String fastingGlucose = c.getString(c.getColumnIndex("FASTING_GLUCOSE"));
				String creachinin = c.getString(c.getColumnIndex("CREACHIN"));
				String hba = c.getString(c.getColumnIndex("HBA"));

				//アルブミン尿定性(:蛋白尿データとして格納)
				if(uricProtein != null) {

					((TextView) view.findViewById(R.id.uric_protein)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblUricProtein)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.uric_protein)).setText(uricProtein);
				}else{
					((TextView) view.findViewById(R.id.uric_protein)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblUricProtein)).setVisibility(View.GONE);
				}
				//尿糖
				if(uricSugar != null ){

					((TextView) view.findViewById(R.id.sugar_urine)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblSugarUrine)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.sugar_urine)).setText(uricSugar);
				}else{
					((TextView) view.findViewById(R.id.sugar_urine)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblSugarUrine)).setVisibility(View.GONE);
				}
				//赤血球数
				if(redCell != null ){
					((TextView) view.findViewById(R.id.red_cell_count)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblRedCellCount)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.red_cell_count)).setText(redCell + "万個");
				}else{
					((TextView) view.findViewById(R.id.red_cell_count)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblRedCellCount)).setVisibility(View.GONE);
				}
				//HB（ヘモグロビン）
				if(hemogrobine != null){
					((TextView) view.findViewById(R.id.hemogrobine)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblHemogrobine)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.hemogrobine)).setText(hemogrobine + "g/dl");
				}else{
					((TextView) view.findViewById(R.id.hemogrobine)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblHemogrobine)).setVisibility(View.GONE);
				}
				//ヘマトクリット
				if(hematocrit != null){
					((TextView) view.findViewById(R.id.hematocrit)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblHematocrit)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.hematocrit)).setText(hematocrit + "%");
				}else{
					((TextView) view.findViewById(R.id.hematocrit)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblHematocrit)).setVisibility(View.GONE);
				}
				//白血球数
				if(whiteCell != null) {
					((TextView) view.findViewById(R.id.leukocyte_count)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblLeukocyteCount)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.leukocyte_count)).setText(whiteCell + "個");
				}else{
					((TextView) view.findViewById(R.id.leukocyte_count)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblLeukocyteCount)).setVisibility(View.GONE);
				}
				//空腹時血糖
				if(fastingGlucose != null){
					((TextView) view.findViewById(R.id.fasting_glucose)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblFastingGlucose)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.fasting_glucose)).setText(fastingGlucose + "mg/dl");
				}else{
					((TextView) view.findViewById(R.id.fasting_glucose)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblFastingGlucose)).setVisibility(View.GONE);
				}
				//HbA1c
				if(hba != null){
					((TextView) view.findViewById(R.id.hba1c)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblHba1c)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.hba1c)).setText(hba + "%");
				}else{
					((TextView) view.findViewById(R.id.hba1c)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblHba1c)).setVisibility(View.GONE);
				}
				//クレアチニン
				if(creachinin != null){
					((TextView) view.findViewById(R.id.creatinine)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblCreatinine)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.creatinine)).setText(creachinin + "mg/dl");
				}else{
					((TextView) view.findViewById(R.id.creatinine)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblCreatinine)).setVisibility(View.GONE);
				}
				//尿酸値
				if(uricAcid != null){

					((TextView) view.findViewById(R.id.uric_acid)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblUricAcid)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.uric_acid)).setText(uricAcid + "mg/dl");
				}else{
					((TextView) view.findViewById(R.id.uric_acid)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblUricAcid)).setVisibility(View.GONE);
				}
				//総コレステロール
				if(cholesterol != null){
					((TextView) view.findViewById(R.id.total_cholesterol)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblTotalCholesterol)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.total_cholesterol)).setText(cholesterol + "mg/dl");
				}else{
					((TextView) view.findViewById(R.id.total_cholesterol)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblTotalCholesterol)).setVisibility(View.GONE);
				}
				//中性脂肪
				if(neutralFat != null){
					((TextView) view.findViewById(R.id.neutral_fat)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblNeutralFat)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.neutral_fat)).setText(neutralFat + "mg/dl");
				}else{
					((TextView) view.findViewById(R.id.neutral_fat)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblNeutralFat)).setVisibility(View.GONE);
				}
				//HDLコレステロール
				if(hdl != null){
					((TextView) view.findViewById(R.id.hdl_cholestetrol)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblHdlCholesterol)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.hdl_cholestetrol)).setText(hdl + "mg/dl");
				}else{
					((TextView) view.findViewById(R.id.hdl_cholestetrol)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblHdlCholesterol)).setVisibility(View.GONE);
				}
				//LDLコレステロール
				if(ldl != null){
					((TextView) view.findViewById(R.id.ldl_cholestetol)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblLdlCholesterol)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.ldl_cholestetol)).setText(ldl + "mg/dl");
				}else{
					((TextView) view.findViewById(R.id.ldl_cholestetol)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblLdlCholesterol)).setVisibility(View.GONE);
				}
				//GOT(AST)
				if(got != null){
					((TextView) view.findViewById(R.id.got)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblGot)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.got)).setText(got + "IU/L");
				}else{
					((TextView) view.findViewById(R.id.got)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblGot)).setVisibility(View.GONE);
				}
				//GPT(ALT)
				if(gpt != null){
					((TextView) view.findViewById(R.id.gpt)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblGpt)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.gpt)).setText(gpt + "IU/L");
				}else{
					((TextView) view.findViewById(R.id.gpt)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblGpt)).setVisibility(View.GONE);
				}
				//γ-GTP(γ-GT)
				if(ganmaGt != null){
					((TextView) view.findViewById(R.id.r_gtp)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.lblGammaGtp)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.r_gtp)).setText(ganmaGt + "IU/L");
				}else{
					((TextView) view.findViewById(R.id.r_gtp)).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.lblGammaGtp)).setVisibility(View.GONE);
				}
			} else if ( 5 == tableType ) {
				((TextView) view.findViewById(R.id.txtHealthSymptomsMemo)).setText(c.getString(c.getColumnIndex("MEMO_CONDITION")));
			//お医者さんメモ
			} else if ( 6 == tableType ) {
				((TextView) view.findViewById(R.id.txtDoctorMemo)).setText(c.getString(c.getColumnIndex("MEMO_DOCTOR")));
			} else if ( 8 == tableType ) {

				// INSULIN_TIME is used directly as an index into the insuline_time array, so it
				// must be between 0 and the array length minus one.
				String[] timeArray    = HistoryListActivity.this.getResources().getStringArray(R.array.insuline_time);

				((TextView) view.findViewById(R.id.txtInsulinType)).setText(HealthUtil.getInsulinName(c.getInt(c.getColumnIndex("INSULIN_TYPE"))));
				((TextView) view.findViewById(R.id.txtInsulinAmount)).setText(c.getString(c.getColumnIndex("INSULIN_AMOUNT")));
				((TextView) view.findViewById(R.id.txtInsulinTime)).setText(timeArray[c.getInt(c.getColumnIndex("INSULIN_TIME"))]);

			//食事量
			}else if ( 7 == tableType) {

				// A null description or calorie is passed to setText as is; only the calorie row
				// is hidden when null.
				String description = c.getString(c.getColumnIndex("MEAL_DETAIL"));
				String calorie = c.getString(c.getColumnIndex("CALOROE"));
				// MEAL_KIND is 1-based: kind 1 reads element 0 of meal_edit_array, so a stored 0
				// would be out of range.
				String kind = HistoryListActivity.this.getResources().getStringArray(R.array.meal_edit_array)[c.getInt(c.getColumnIndex("MEAL_KIND"))-1];

				((TextView)view.findViewById(R.id.id)).setText(c.getString(c.getColumnIndex("_id")));
				((TextView) view.findViewById(R.id.txtDescription)).setText(description);
				((TextView) view.findViewById(R.id.lblKind)).setText(kind);

				// The whole table row holding the calorie value is hidden when no calorie was
				// stored.
				if(calorie != null)
				{
					((TableRow) view.findViewById(R.id.trGlucoseAmount)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.txtGlucoseAmount)).setText(calorie);
				} else {
					((TableRow) view.findViewById(R.id.trGlucoseAmount)).setVisibility(View.GONE);
				}
			}

		}

		/*
		 * (非 Javadoc)
		 *
		 * @see android.widget.CursorAdapter#newView(android.content.Context,
		 *      android.database.Cursor, android.view.ViewGroup)
		 */
		public View newView(Context context, Cursor c, ViewGroup parent) {
			// Only inflates an empty row with no parent; all the content and visibility is set in
			// bindView, which also runs on recycled rows.
			return this.mInflater.inflate(R.layout.history_list_item, null);
		}
	}

}
