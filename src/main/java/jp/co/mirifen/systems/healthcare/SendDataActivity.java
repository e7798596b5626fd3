/*
 * Counts the pending send records and shows that count. When the user asks to send, it builds one
 * HTML blog entry per pending record on a background thread and then opens a confirmation screen.
 * Each entry is built by a fixed chain of section builders: body, temperature, blood pressure,
 * meal, glucose and insulin go into a data area, and memos go into a separate footer. Each builder
 * queries its DAO for the record's date and appends HTML to a shared StringBuilder. The finished
 * list is handed over through BlogUtil's static list. A Handler created on the UI thread receives
 * a 0 or 1 message from the worker and then either shows the confirmation screen or an alert. On
 * return from that screen, the count is refreshed.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.dao.BloodGlucoseDao;
import jp.co.mirifen.systems.healthcare.dao.BloodPressureDao;
import jp.co.mirifen.systems.healthcare.dao.BodyMeasurementDao;
import jp.co.mirifen.systems.healthcare.dao.HealthSymptomsDao;
import jp.co.mirifen.systems.healthcare.dao.InsulinDao;
import jp.co.mirifen.systems.healthcare.dao.MealDao;
import jp.co.mirifen.systems.healthcare.dao.SendDao;
import jp.co.mirifen.systems.healthcare.dao.TemperatureDao;
import jp.co.mirifen.systems.healthcare.dto.BlogDto;
import jp.co.mirifen.systems.healthcare.util.BlogUtil;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.DialogHelper;
import jp.co.mirifen.systems.healthcare.util.PicasaUtil;

/**
 * ブログ送信用のデータを作成する画面。
 * 送信待ちデータの件数を表示する。
 */
public class SendDataActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 体重・BMI用差し込み文字列
	 */
	private static String BODY_WEIGHT = "【体重】 <blockquote><p>{0}&nbsp;---&nbsp;{1}</p></blockquote>";
	/**
	 * 体温用差し込み文字列
	 */
	private static String TEMPERATURE = "【体温】 <blockquote><p>{0}</p></blockquote>";
	/**
	 * 血圧用差し込み文字列
	 */
	private static String BLOODPRESSURE = "【血圧】 <blockquote><p>{0}</p></blockquote>";
	/**
	 * 食事用差し込み文字列
	 */
	private static String MEAL = "【食事】{0}";
	/**
	 * 血糖値用差し込み文字列
	 */
	private static String BLOODGLUCOSE = "【血糖値】 <blockquote><p>{0}</p></blockquote>";
	/**
	 * インスリン用差し込み文字列
	 */
	private static String INSULIN = "【インスリン】 <blockquote><p>{0}</p></blockquote>";
	/**
	 * 体調、症状用差し込み文字列
	 */
	private static String CONDITION = "【体調、症状】 {0} <blockquote><p>{1}</p></blockquote>";
	/**
	 * 主治医メモ用差し込み文字列
	 */
	private static String DOCTOR = "【主治医メモ】 {0} <blockquote><p>{1}</p></blockquote>";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_data);
		setTitle(R.string.send_data);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Both buttons route to onClick on this activity, which dispatches by view id. After
		// wiring them, the pending count is shown and BlogUtil's list is reset to null, so it
		// holds nothing until the send button builds it again.
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		Button btnSendData = (Button) findViewById(R.id.btnSendData);
		btnSendData.setOnClickListener(this);

		// データ取得・表示
		this.setData();
		// 送信データリストを初期化
		BlogUtil.setBlogList(null);

	}

	/**
	 * The back button just finishes the activity. The send button first requires blog settings to
	 * exist; otherwise only the blog error alert appears and nothing is built.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// 戻る
			this.finish();
			break;
		case R.id.btnSendData:
			// 送信
			// ブログが登録されているかチェック
			if (!BlogUtil.isSetting(this.getApplicationContext())) {
				// ブログが設定されていない時は、エラーを表示
				DialogHelper.createAlertDialog(this, R.string.blog_error, null).show();
			} else {

				// The progress dialog is shown before the worker starts and is dismissed in
				// handleMessage for either message, so every run of the worker closes it.
				final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.data_collecting), getString(R.string.wait_a_moment));

				// 送信対象データ取得用
				final Handler handler = new Handler() {
					// A Handler made with the no-argument constructor delivers to the looper of
					// the thread that created it, here the UI thread, so dismissing the dialog,
					// starting the activity and showing alerts happen there rather than in the
					// worker.
					@Override
					public void handleMessage(Message msg) {
						dialog.dismiss();
						if (msg.what == 0) {
							// 確認画面表示
							Intent intent = new Intent(getApplicationContext(), SendDataConfirmActivity.class);
							// Request code 0 is not checked on return; onActivityResult reacts to
							// every result the same way apart from resultCode.
							startActivityForResult(intent, 0);
						} else if (msg.what == 1) {
							// 送信するデータがない
							DialogHelper.createAlertDialog(SendDataActivity.this, R.string.send_nothing, null).show();
						}
					}
				};
				// The worker runs setBlogData, which issues several DAO queries per pending record
				// and calls PicasaUtil for each meal picture, all away from the UI thread.
				Thread t = new Thread() {
					@Override
					public void run() {
						// データをセット
						setBlogData();
						// A null or empty list both send message 1. Because setBlogData adds one
						// entry per pending row, even when its contents are empty, zero pending
						// rows gives an empty list and the send_nothing alert.
						if (BlogUtil.getBlogList() != null && BlogUtil.getBlogList().size() > 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				};
				t.start();
			}
			break;
		}
	}

	/**
	 * The pending count is re-read on every return, whatever the request code. A resultCode of -1
	 * additionally shows the blog error alert; any other value shows nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 送信データ確認画面からの呼び出し
		this.setData();
		// 送信結果をチェック -1の時はエラーなのでエラーを出す
		if (resultCode == -1) {
			// ＮＧ
			// エラーメッセージを表示
			DialogHelper.createAlertDialog(this, R.string.blog_error, null).show();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only getCount is used: the cursor from SendDao.query(null, "1") is closed at once, and its
	 * row count fills the format_remaind_count string.
	 */
	@Override
	protected void setData() {
		// 送信データの件数を取得
		Cursor c = getDao(SendDao.class).query(null, "1");
		long count = c.getCount();
		c.close();
		// 送信待ちデータ件数表示
		TextView txtCount = (TextView) findViewById(R.id.txtCount);
		txtCount.setText(getString(R.string.format_remaind_count, count));
	}

	/**
	 * ブログ送信用のデータをセット
	 */
	private void setBlogData() {

		// DAO
		SendDao sendDao = getDao(SendDao.class);
		// Entries are added in the cursor's row order, one BlogDto per pending row.
		ArrayList<BlogDto> blogList = new ArrayList<BlogDto>();

		// 全データ分ループ
		Cursor c = sendDao.query(null, "1");
		// The finally block closes the cursor even if a section builder throws partway through a
		// row.
		try {
			while (c.moveToNext()) {
				// データエリア
				StringBuilder dayData = new StringBuilder();
				// The row's TARGET_DT drives every section query. Its own _id is kept in the DTO
				// as sendId, next to DOC_ID.
				long dateInMillis = c.getLong(c.getColumnIndex("TARGET_DT"));
				long docId = c.getLong(c.getColumnIndex("DOC_ID"));
				long sendId = c.getLong(c.getColumnIndex("_id"));
				// 体重
				setBodyMeasurement(dateInMillis, dayData);
				// 体温
				setTemperature(dateInMillis, dayData);
				// 血圧
				setBloodPressure(dateInMillis, dayData);
				// 食事
				setMeal(dateInMillis, dayData);
				// 血糖値
				setBloodGlucose(dateInMillis, dayData);
				// インスリン
				setInsulin(dateInMillis, dayData);
				// メモエリア
				StringBuilder dayFooterData = new StringBuilder();
				// メモ
				setMemo(dateInMillis, dayFooterData);
				// データが存在する場合は、データエリアとメモの間に線を引く
				if (dayData.length() > 0 && dayFooterData.length() > 0) {
					// The rule is drawn only when both areas have text. For example, a day with
					// measurements but no memos gets no rule, and a memo-only day starts straight
					// with the memo.
					dayData.append("<p></p><hr />");
				}
				dayData.append(dayFooterData);

				// DIVを付ける
				if (dayData.length() > 0) {
					// An empty day stays an empty string with no div, yet it is still added to the
					// list below.
					dayData.insert(0, "<div>");
					dayData.append("</div>");
				}

				BlogDto blogDto = new BlogDto();
				blogDto.setDateTime(dateInMillis);
				blogDto.setContents(dayData.toString());
				blogDto.setDocId(docId);
				blogDto.setSendId(sendId);
				// 送信データ格納リストに加える
				blogList.add(blogDto);
			}
		} finally {
			c.close();
		}
		// The list is published to BlogUtil only after every row has been processed, so the
		// worker's size check sees the complete list.
		BlogUtil.setBlogList(blogList);
	}

	/**
	 * 体重をセット
	 * 
	 * @param dateInMillis
	 *            対象日付
	 * @param sendData
	 *            データ
	 */
	private void setBodyMeasurement(long dateInMillis, StringBuilder sendData) {
		// Rows are matched by the target date with 0 as the second query argument, and sorted
		// chronologically.
		BodyMeasurementDao bodyMeasurementDao = getDao(BodyMeasurementDao.class);
		Cursor c = bodyMeasurementDao.query(dateInMillis, 0, "TARGET_DT asc,TARGET_TM asc");
		try {
			while (c.moveToNext()) {
				// The timestamp is date millis plus time-of-day millis. Time reads the hour from
				// it, and DateUtil formats it. Every section below uses the same pattern.
				long dateTime = c.getLong(c.getColumnIndex("TARGET_DT")) + c.getLong(c.getColumnIndex("TARGET_TM"));
				Time time = new Time();
				time.set(dateTime);
				// Only rows with a non-empty WEIGHT produce output. Unlike the later sections,
				// each body row gets its own heading and blockquote, with no <br /> between them.
				if (isExist(c, "WEIGHT")) {
					String data = BODY_WEIGHT;
					// 10時より前だったら、先頭にスペース追加
					if (time.hour > 9) {
						data = data.replace("{0}", DateUtil.getStrTime(dateTime));
					} else {
						data = data.replace("{0}", "&nbsp;" + DateUtil.getStrTimeSingleHour(dateTime));
					}
					// Optional indices are appended only when present. For example, WEIGHT 60.5
					// and BMI 22.1 give "60.5Kg , BMI 22.1", while an empty ROHRER adds nothing.
					String weight = getString(c, "WEIGHT") + "Kg";
					if (isExist(c, "BMI")) {
						weight += " , BMI " + getString(c, "BMI");
					}
					if (isExist(c, "ROHRER")) {
						weight += " , ローレル指数 " + getString(c, "ROHRER");
					}
					if (isExist(c, "KAUP")) {
						weight += " , カウプ指数 " + getString(c, "KAUP");
					}
					if (isExist(c, "BODY_FAT_PER")) {
						weight += " , 体脂肪率 " + getString(c, "BODY_FAT_PER") + "％";
					}
					// String.replace swaps every literal occurrence of {1}; these templates are
					// not MessageFormat patterns.
					data = data.replace("{1}", weight);
					sendData.append(data);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * 項目の値を取得する（nullの場合は空文字）
	 * 
	 * @param c
	 *            cursor
	 * @param name
	 *            項目名
	 * @return 項目の値
	 */
	private String getString(Cursor c, String name) {
		// A SQL NULL comes back as "", so callers can concatenate without a null check.
		String s = c.getString(c.getColumnIndex(name));
		if (s == null) {
			s = "";
		}
		return s;
	}

	/**
	 * データが存在するか
	 * 
	 * @param c
	 *            cursor
	 * @param name
	 *            項目名
	 * @return true:データあり
	 */
	private boolean isExist(Cursor c, String name) {
		// Both NULL and the empty string count as absent. This is what decides whether an optional
		// field is shown.
		String s = c.getString(c.getColumnIndex(name));
		return (s == null) ? false : !s.equals("");
	}

	/**
	 * 体温をセット
	 * 
	 * @param dateInMillis
	 *            対象日付
	 * @param sendData
	 *            データ
	 */
	private void setTemperature(long dateInMillis, StringBuilder sendData) {
		TemperatureDao temperatureDao = getDao(TemperatureDao.class);
		// Higher TEMPERATURE_TYPE values sort first, then chronologically, so type 1 rows come
		// before lower types within the block.
		String sort = "TEMPERATURE_TYPE desc,TARGET_DT asc,TARGET_TM asc";
		Cursor c = temperatureDao.query(dateInMillis, 0, sort);
		try {
			// With no rows the whole section is skipped, so no empty 体温 heading appears.
			if (c.getCount() > 0) {
				String data = TEMPERATURE;
				StringBuilder innerData = new StringBuilder();
				// 繰り返す部分を、一時作業エリアで作っていく
				while (c.moveToNext()) {
					// 繰り返す部分
					String replaceData = "&nbsp;{0}&nbsp;---&nbsp;{1} ℃{2}<br />";
					long dateTime = c.getLong(c.getColumnIndex("TARGET_DT")) + c.getLong(c.getColumnIndex("TARGET_TM"));
					Time time = new Time();
					time.set(dateTime);
					String temperature = "";
					// 基礎体温
					if (c.getInt(c.getColumnIndex("TEMPERATURE_TYPE")) == 1) {
						temperature = " (基礎)";
					}
					// 10時より前だったら、先頭にスペース追加
					if (time.hour > 9) {
						replaceData = replaceData.replace("{0}", DateUtil.getStrTime(dateTime));
					} else {
						replaceData = replaceData.replace("{0}", "&nbsp;" + DateUtil.getStrTimeSingleHour(dateTime));
					}
					replaceData = replaceData.replace("{1}", c.getString(c.getColumnIndex("TEMPERATURE"))).replace("{2}",
							temperature);
					innerData.append(replaceData);
				}
				// All temperature rows go inside one shared blockquote, each ending with its own
				// <br />.
				data = data.replace("{0}", innerData.toString());

				// 既にデータがある場合は、間に<br/>を付ける
				if (sendData.length() == 0) {
					sendData.append(data);
				} else {
					sendData.append("<br />" + data);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * 血圧をセット
	 * 
	 * @param dateInMillis
	 *            対象日付
	 * @param sendData
	 *            データ
	 */
	private void setBloodPressure(long dateInMillis, StringBuilder sendData) {
		BloodPressureDao bloodPressureDao = getDao(BloodPressureDao.class);
		// Same structure as temperature: one heading and blockquote for all of the day's rows, in
		// chronological order.
		Cursor c = bloodPressureDao.query(dateInMillis, null, "TARGET_DT asc,TARGET_TM asc");
		try {
			if (c.getCount() > 0) {
				String data = BLOODPRESSURE;
				StringBuilder innerData = new StringBuilder();
				// 繰り返す部分を、一時作業エリアで作っていく
				while (c.moveToNext()) {
					// 繰り返す部分
					String replaceData = "{0}&nbsp;{1}&nbsp;---&nbsp;{2}-{3}&nbsp;mmHg";
					long dateTime = c.getLong(c.getColumnIndex("TARGET_DT")) + c.getLong(c.getColumnIndex("TARGET_TM"));
					Time time = new Time();
					time.set(dateTime);
					String bldTime = "";
					// 測定時間帯
					if (c.getString(c.getColumnIndex("BLD_TIME")).equals("0")) {
						bldTime = " (朝)";
					} else if (c.getString(c.getColumnIndex("BLD_TIME")).equals("1")) {
						bldTime = " (夜)";
					} else if (c.getString(c.getColumnIndex("BLD_TIME")).equals("2")) {
						bldTime = " (その他)";
					}

					// 10時より前だったら、先頭にスペース追加
					if (time.hour > 9) {
						replaceData = replaceData.replace("{1}", DateUtil.getStrTime(dateTime));
					} else {
						replaceData = replaceData.replace("{1}", "&nbsp;" + DateUtil.getStrTimeSingleHour(dateTime));
					}
					replaceData = replaceData.replace("{0}", bldTime);
					// For example, high 120, low 80 and pulse 65 give
					// "...&nbsp;---&nbsp;120-80&nbsp;mmHg , 脈拍 65<br />". When the pulse is
					// absent, the line ends right after mmHg.
					replaceData = replaceData.replace("{2}", c.getString(c.getColumnIndex("BLD_PRESS_HIGH")));
					replaceData = replaceData.replace("{3}", c.getString(c.getColumnIndex("BLD_PRESS_LOW")));
					// 脈
					if (isExist(c, "BLD_PULSE")) {
						replaceData += " , 脈拍 " + getString(c, "BLD_PULSE");
					}

					// 最後に<br/>を付ける
					replaceData += "<br />";

					// 一時作業エリアに格納
					innerData.append(replaceData);
				}

				// 繰り返す部分を変換
				data = data.replace("{0}", innerData.toString());

				// 既にデータがある場合は、間に<br/>を付ける
				if (sendData.length() == 0) {
					sendData.append(data);
				} else {
					sendData.append("<br />" + data);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * 食事をセット
	 * 
	 * @param dateInMillis
	 *            対象日付
	 * @param sendData
	 *            データ
	 */
	private void setMeal(long dateInMillis, StringBuilder sendData) {
		MealDao mealDao = getDao(MealDao.class);
		// Each meal row becomes its own nested blockquote with a closing rule, all under a single
		// 食事 heading.
		Cursor c = mealDao.query(dateInMillis, null, null, "TARGET_DT asc,TARGET_TM asc");
		try {
			if (c.getCount() > 0) {
				String data = MEAL;
				StringBuilder innerData = new StringBuilder();
				// 繰り返す部分を、一時作業エリアで作っていく
				while (c.moveToNext()) {
					// 繰り返す部分
					String replaceData = "<blockquote><p>{0}&nbsp;{1}　　　　　{2}</p>{3}{4}<hr style=\"width: 92%;\" /></blockquote>";
					long dateTime = c.getLong(c.getColumnIndex("TARGET_DT")) + c.getLong(c.getColumnIndex("TARGET_TM"));
					Time time = new Time();
					time.set(dateTime);

					// 食事種類
					String mealKind = "";
					// MEAL_KIND codes 1–4 map to breakfast, lunch, dinner and other; any other
					// code leaves {0} blank.
					if (c.getInt(c.getColumnIndex("MEAL_KIND")) == 1) {
						mealKind = "朝食";
					} else if (c.getInt(c.getColumnIndex("MEAL_KIND")) == 2) {
						mealKind = "昼食";
					} else if (c.getInt(c.getColumnIndex("MEAL_KIND")) == 3) {
						mealKind = "夕食";
					} else if (c.getInt(c.getColumnIndex("MEAL_KIND")) == 4) {
						mealKind = "その他";
					}

					// 糖質量
					String caloroe = "";
					// The CALOROE value is labelled 糖質量 in grams and shown only when present.
					if (isExist(c, "CALOROE")) {
						caloroe = "糖質量&nbsp;---&nbsp;" + getString(c, "CALOROE") + "&nbsp;g";
					}
					// 詳細
					String mealDetail = "";
					if (isExist(c, "MEAL_DETAIL")) {
						mealDetail = "<blockquote><p>" + getString(c, "MEAL_DETAIL") + "</p></blockquote>";
					}
					// 写真
					String pictureUrl = "";
					// For each meal with a PICTURE value, PicasaUtil.writePicture is called on
					// this worker thread. The img tag is emitted only when a non-empty URL comes
					// back; otherwise the meal shows without a picture.
					if (isExist(c, "PICTURE")) {
						// Picasaに書き込む
						PicasaUtil picasaUtil = new PicasaUtil(this);
						String contentUrl = picasaUtil.writePicture(getString(c, "PICTURE"));
						// URLに変換したものをセット
						if (!TextUtils.isEmpty(contentUrl)) {
							// The image is always emitted at a fixed 320×240 size, whatever the
							// source picture's dimensions.
							pictureUrl = "<p><img style=\"margin: 5px\" src=\"" + contentUrl + "\" width=\"320\" height=\"240\" /></p>";
						}
					}

					// 10時より前だったら、先頭にスペース追加
					if (time.hour > 9) {
						replaceData = replaceData.replace("{1}", DateUtil.getStrTime(dateTime));
					} else {
						replaceData = replaceData.replace("{1}", "&nbsp;" + DateUtil.getStrTimeSingleHour(dateTime));
					}
					// The placeholders are distinct, so filling {1} before {0} does not change the
					// result.
					replaceData = replaceData.replace("{0}", mealKind);
					replaceData = replaceData.replace("{2}", caloroe);
					replaceData = replaceData.replace("{3}", mealDetail);
					replaceData = replaceData.replace("{4}", pictureUrl);

					// 一時作業エリアに格納
					innerData.append(replaceData);
				}

				// 繰り返す部分を変換
				data = data.replace("{0}", innerData.toString());

				// 既にデータがある場合は、間に<br/>を付ける
				if (sendData.length() == 0) {
					sendData.append(data);
				} else {
					sendData.append("<br />" + data);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * 血糖値をセット
	 * 
	 * @param dateInMillis
	 *            対象日付
	 * @param sendData
	 *            データ
	 */
	private void setBloodGlucose(long dateInMillis, StringBuilder sendData) {
		BloodGlucoseDao bloodGlucoseDao = getDao(BloodGlucoseDao.class);
		// Same block structure as blood pressure, with one line per reading.
		Cursor c = bloodGlucoseDao.query(dateInMillis, null, "TARGET_DT asc,TARGET_TM asc");
		try {
			if (c.getCount() > 0) {
				String data = BLOODGLUCOSE;
				StringBuilder innerData = new StringBuilder();
				// 繰り返す部分を、一時作業エリアで作っていく
				while (c.moveToNext()) {
					// 繰り返す部分
					String replaceData = "({0})&nbsp;{1}&nbsp;---&nbsp;{2}&nbsp;mg/dL<br />";
					long dateTime = c.getLong(c.getColumnIndex("TARGET_DT")) + c.getLong(c.getColumnIndex("TARGET_TM"));
					Time time = new Time();
					time.set(dateTime);
					String division = "";
					// 測定区分
					if (c.getInt(c.getColumnIndex("GLUCOSE_DIVISION")) == 0) {
						division = "朝食前";
					} else if (c.getInt(c.getColumnIndex("GLUCOSE_DIVISION")) == 1) {
						division = "朝食後";
					} else if (c.getInt(c.getColumnIndex("GLUCOSE_DIVISION")) == 2) {
						division = "昼食前";
					} else if (c.getInt(c.getColumnIndex("GLUCOSE_DIVISION")) == 3) {
						division = "昼食後";
					} else if (c.getInt(c.getColumnIndex("GLUCOSE_DIVISION")) == 4) {
						division = "夕食前";
					} else if (c.getInt(c.getColumnIndex("GLUCOSE_DIVISION")) == 5) {
						division = "夕食後";
					} else if (c.getInt(c.getColumnIndex("GLUCOSE_DIVISION")) == 6) {
						division = "就寝前";
					} else if (c.getInt(c.getColumnIndex("GLUCOSE_DIVISION")) == 7) {
						division = "その他";
					}

					// 10時より前だったら、先頭にスペース追加
					if (time.hour > 9) {
						replaceData = replaceData.replace("{1}", DateUtil.getStrTime(dateTime));
					} else {
						replaceData = replaceData.replace("{1}", "&nbsp;" + DateUtil.getStrTimeSingleHour(dateTime));
					}
					replaceData = replaceData.replace("{0}", division);
					// GLUCOSE_LV is inserted as stored, followed by mg/dL. For example, code 0
					// with 110 gives "(朝食前)&nbsp;time&nbsp;---&nbsp;110&nbsp;mg/dL<br />".
					replaceData = replaceData.replace("{2}", c.getString(c.getColumnIndex("GLUCOSE_LV")));
					// 一時作業エリアに格納
					innerData.append(replaceData);
				}

				// 繰り返す部分を変換
				data = data.replace("{0}", innerData.toString());

				// 既にデータがある場合は、間に<br/>を付ける
				if (sendData.length() == 0) {
					sendData.append(data);
				} else {
					sendData.append("<br />" + data);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * インスリンをセット
	 * 
	 * @param dateInMillis
	 *            対象日付
	 * @param sendData
	 *            データ
	 */
	private void setInsulin(long dateInMillis, StringBuilder sendData) {
		InsulinDao insulinDao = getDao(InsulinDao.class);
		// Insulin rows are sorted chronologically and rendered one line each, timing label first.
		Cursor c = insulinDao.query(dateInMillis, null, null, "TARGET_DT asc,TARGET_TM asc");
		try {
			if (c.getCount() > 0) {
				String data = INSULIN;
				StringBuilder innerData = new StringBuilder();
				// 繰り返す部分を、一時作業エリアで作っていく
				while (c.moveToNext()) {
					// 繰り返す部分
					String replaceData = "({3}){0}&nbsp;---&nbsp;{1}&nbsp;=&nbsp;{2}&nbsp;単位<br />";
					long dateTime = c.getLong(c.getColumnIndex("TARGET_DT")) + c.getLong(c.getColumnIndex("TARGET_TM"));
					Time time = new Time();
					time.set(dateTime);
					// インスリンタイプ
					long insulinType = c.getLong(c.getColumnIndex("INSULIN_TYPE"));
					String insulinTypeName = "";
					if (insulinType == 80L) {
						insulinTypeName = "ヒューマログ";
					} else if (insulinType == 81L) {
						insulinTypeName = "ノボラピッド";
					} else if (insulinType == 82L) {
						insulinTypeName = "R";
					} else if (insulinType == 83L) {
						insulinTypeName = "10R";
					} else if (insulinType == 84L) {
						insulinTypeName = "20R";
					} else if (insulinType == 85L) {
						insulinTypeName = "30R、3/7";
					} else if (insulinType == 86L) {
						insulinTypeName = "40R";
					} else if (insulinType == 87L) {
						insulinTypeName = "50R";
					} else if (insulinType == 88L) {
						insulinTypeName = "ノボラピッド30ミックス";
					} else if (insulinType == 89L) {
						insulinTypeName = "N";
					} else if (insulinType == 90L) {
						insulinTypeName = "ランタス";
					} else if (insulinType == 91L) {
						insulinTypeName = "レベミル";
					}

					// 10時より前だったら、先頭にスペース追加
					if (time.hour > 9) {
						replaceData = replaceData.replace("{0}", DateUtil.getStrTime(dateTime));
					} else {
						replaceData = replaceData.replace("{0}", "&nbsp;" + DateUtil.getStrTimeSingleHour(dateTime));
					}
					replaceData = replaceData.replace("{1}", insulinTypeName);
					replaceData = replaceData.replace("{2}", c.getString(c.getColumnIndex("INSULIN_AMOUNT")));
					// The insuline_time array is fetched on every row. INSULIN_TIME is used
					// directly as an index, so it must lie within that array's bounds.
					String[] timeArray = getResources().getStringArray(R.array.insuline_time);
					replaceData = replaceData.replace("{3}", timeArray[c.getInt(c.getColumnIndex("INSULIN_TIME"))]);

					// 一時作業エリアに格納
					innerData.append(replaceData);
				}

				// 繰り返す部分を変換
				data = data.replace("{0}", innerData.toString());

				// 既にデータがある場合は、間に<br/>を付ける
				if (sendData.length() == 0) {
					sendData.append(data);
				} else {
					sendData.append("<br />" + data);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * メモ情報をセット
	 * 
	 * @param dateInMillis
	 *            対象日付
	 * @param sendData
	 *            データ
	 */
	private void setMemo(long dateInMillis, StringBuilder sendData) {
		HealthSymptomsDao healthSymptomsDao = getDao(HealthSymptomsDao.class);
		// A single cursor supplies both memo kinds, which are told apart by MEMO_KBN. Rows appear
		// in whatever order the query returns.
		Cursor c = healthSymptomsDao.queryUnionWithDoctorByDatreTime(dateInMillis);
		try {
			if (c.getCount() > 0) {
				// 繰り返す部分を、一時作業エリアで作っていく
				while (c.moveToNext()) {
					// 繰り返す部分
					long dateTime = c.getLong(c.getColumnIndex("TARGET_DT"))
							+ c.getLong(c.getColumnIndex("TARGET_TM"));
					Time time = new Time();
					time.set(dateTime);
					String memoKubun = c.getString(c.getColumnIndex("MEMO_KBN"));
					String memoDetail = c.getString(c.getColumnIndex("MEMO_DETAIL"));
					// メモ区分を判定
					String replaceData;
					// Only MEMO_KBN "1" uses the condition template; every other value uses the
					// doctor template.
					if (memoKubun.equals("1")) {
						// 体調、症状の場合
						replaceData = CONDITION;
					} else {
						// 主治医メモの場合
						replaceData = DOCTOR;
					}

					// 10時より前だったら、先頭にスペース追加
					if (time.hour > 9) {
						replaceData = replaceData.replace("{0}", DateUtil.getStrTime(dateTime));
					} else {
						replaceData = replaceData.replace("{0}", "&nbsp;" + DateUtil.getStrTimeSingleHour(dateTime));
					}
					replaceData = replaceData.replace("{1}", memoDetail);

					// 既にデータがある場合は、間に<br/>を付ける
					if (sendData.length() == 0) {
						sendData.append(replaceData);
					} else {
						sendData.append("<br />" + replaceData);
					}
				}
			}
		} finally {
			c.close();
		}
	}

}
