package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.addRecord;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.app;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.launch;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.next;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.start;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/** Temperature, blood pressure and glucose: each record's life from the launcher, and the rules. */
@RunWith(RobolectricTestRunner.class)
public class VitalSignsTest {

	private static final long DAY = DateUtil.getDate(System.currentTimeMillis());
	private static final long HOUR = 3600000L;

	private Activity home;
	private Activity menu;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps a row of the screen's list and starts the screen it asks for. */
	private static <T extends Activity> T openRow(Activity activity, int position) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return next(activity);
	}

	/** The latest alert says the message and the edit screen stays open. */
	private static void assertAlert(String message, Activity edit) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		assertFalse(edit.isFinishing());
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** The visible texts of each row of the screen's list, after the row's date and time. */
	private static List<List<String>> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> t = texts(list.getAdapter().getView(i, null, list));
			out.add(t.subList(1, t.size()));
		}
		return out;
	}

	/** Launcher -> input -> menu -> the type's list -> input: the new-record screen. */
	private Activity[] listAndNewRecord(int menuButton) throws Exception {
		home = launch();
		click(home, R.id.btnInput);
		menu = next(home);
		click(menu, menuButton);
		Activity list = next(menu);
		click(list, R.id.btnInput);
		return new Activity[] {list, next(list)};
	}

	/** List -> back -> menu -> back -> launcher, whose history list then reloads. */
	private void backHome(Activity list) {
		click(list, R.id.btnBack);
		returnTo(menu, list);
		click(menu, R.id.btnBack);
		returnTo(home, menu);
	}

	/** Launcher row -> the type's list -> the record -> delete; list and history are then empty. */
	private void deleteFromHistory() throws Exception {
		Activity list = openRow(home, 0);
		Activity edit = openRow(list, 0);
		click(edit, R.id.btnDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
		returnTo(list, edit);
		assertEquals(0, rows(list).size());
		click(list, R.id.btnBack);
		returnTo(home, list);
		assertEquals(0, rows(home).size());
	}

	@Test
	public void temperatureAddUpdateDeleteFromLauncher() throws Exception {
		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 2);
		Activity[] screens = listAndNewRecord(R.id.btnTemperature);
		Activity list = screens[0], edit = screens[1];
		type(edit, R.id.txtTemperature, "36.2");
		((CheckBox) edit.findViewById(R.id.chkBasicTemperature)).setChecked(true);
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		assertEquals(List.of(List.of("基礎体温", "36.2")), rows(list));

		edit = openRow(list, 0);
		assertEquals("36.2", ((EditText) edit.findViewById(R.id.txtTemperature)).getText().toString());
		assertTrue(((CheckBox) edit.findViewById(R.id.chkBasicTemperature)).isChecked());
		assertEquals(View.GONE, edit.findViewById(R.id.btnRegist).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lblDate).getVisibility());
		type(edit, R.id.txtTemperature, "36.6");
		((CheckBox) edit.findViewById(R.id.chkBasicTemperature)).setChecked(false);
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		assertEquals(List.of(List.of("体温", "36.6")), rows(list));

		backHome(list);
		assertEquals(List.of(List.of("体温:", "36.6℃")), rows(home));
		deleteFromHistory();
	}

	@Test
	public void bloodPressureAddUpdateDeleteFromLauncher() throws Exception {
		Activity[] screens = listAndNewRecord(R.id.btnBloodPressure);
		Activity list = screens[0], edit = screens[1];
		((Spinner) edit.findViewById(R.id.spnBloodPressureTime)).setSelection(1);
		type(edit, R.id.txtBldPressHigh, "128");
		type(edit, R.id.txtBldPressLow, "82");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		assertEquals(List.of(List.of("夜", "128-82")), rows(list));

		edit = openRow(list, 0);
		assertEquals("128", ((EditText) edit.findViewById(R.id.txtBldPressHigh)).getText().toString());
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spnBloodPressureTime)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btnUpdate).getVisibility());
		type(edit, R.id.txtBldPressHigh, "125");
		type(edit, R.id.txtPulse, "70");
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		assertEquals(List.of(List.of("夜", "125-82", "脈拍", "70")), rows(list));

		backHome(list);
		assertEquals(List.of(List.of("125-82mmHg", "脈拍", "70")), rows(home));
		deleteFromHistory();
	}

	@Test
	public void glucoseAddUpdateDeleteFromLauncher() throws Exception {
		Activity[] screens = listAndNewRecord(R.id.btnBloodGlucoseLevel);
		Activity list = screens[0], edit = screens[1];
		((Spinner) edit.findViewById(R.id.spnPeriod)).setSelection(3);
		type(edit, R.id.txtBloodGlucose, "145");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		assertEquals(List.of(List.of("昼食後", "145mg/dl")), rows(list));

		edit = openRow(list, 0);
		assertEquals("145", ((EditText) edit.findViewById(R.id.txtBloodGlucose)).getText().toString());
		assertEquals(3, ((Spinner) edit.findViewById(R.id.spnPeriod)).getSelectedItemPosition());
		((Spinner) edit.findViewById(R.id.spnPeriod)).setSelection(4);
		type(edit, R.id.txtBloodGlucose, "152");
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		assertEquals(List.of(List.of("夕食前", "152mg/dl")), rows(list));

		backHome(list);
		assertEquals(List.of(List.of("夕食前 152mg/dL")), rows(home));
		deleteFromHistory();
	}

	@Test
	public void emptyFormsAndNonNumbersAreRefused() throws Exception {
		Activity edit = start(new Intent(app(), TemperatureEditActivity.class));
		click(edit, R.id.btnRegist);
		assertAlert("入力されていません", edit);

		edit = start(new Intent(app(), BloodPressureEditActivity.class));
		type(edit, R.id.txtPulse, "70");
		click(edit, R.id.btnRegist);
		assertAlert("入力されていません", edit);
		type(edit, R.id.txtBldPressHigh, "120");
		click(edit, R.id.btnRegist);
		assertAlert("入力されていません", edit);
		type(edit, R.id.txtBldPressLow, "8O");
		click(edit, R.id.btnRegist);
		assertAlert("数値を入力してください", edit);
		type(edit, R.id.txtBldPressLow, "80");
		type(edit, R.id.txtPulse, "-");
		click(edit, R.id.btnRegist);
		assertAlert("数値を入力してください", edit);
	}

	@Test
	public void genderSetsBasalOptionAndKindsAndTheKindFiltersTheList() throws Exception {
		addRecord("t_temperature", 0, DAY, 7 * HOUR, "TEMPERATURE", "36.1", "TEMPERATURE_TYPE", 1);
		addRecord("t_temperature", 0, DAY, 8 * HOUR, "TEMPERATURE", "36.7", "TEMPERATURE_TYPE", 2);
		Intent toList = new Intent(app(), TemperatureListActivity.class).putExtra("date", DAY);
		Intent toEdit = new Intent(app(), TemperatureEditActivity.class);
		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 1);
		assertEquals(View.GONE, start(toEdit).findViewById(R.id.chkBasicTemperature).getVisibility());
		assertEquals(2, ((Spinner) start(toList).findViewById(R.id.spnKind)).getCount());

		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 2);
		assertEquals(View.VISIBLE, start(toEdit).findViewById(R.id.chkBasicTemperature).getVisibility());
		Activity list = start(toList);
		Spinner kind = (Spinner) list.findViewById(R.id.spnKind);
		assertEquals(3, kind.getCount());
		assertEquals(2, rows(list).size());
		kind.setSelection(1);
		idle();
		assertEquals(List.of(List.of("体温", "36.7")), rows(list));
		kind.setSelection(2);
		idle();
		assertEquals(List.of(List.of("基礎体温", "36.1")), rows(list));
	}
}
