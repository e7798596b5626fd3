/*
 * Robolectric tests of the temperature, blood pressure and glucose screens. The three
 * add-update-delete tests share listAndNewRecord, backHome and deleteFromHistory, which keep the
 * launcher and menu in the home and menu fields; listAndNewRecord must run first so the other two
 * have them. Other tests check view reuse and cursor closing in the pressure list, the empty and
 * non-numeric form checks, and how the stored gender sets the basal option and the kind filter.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/** Temperature, blood pressure and glucose: each record's life from the launcher, and the rules. */
@RunWith(RobolectricTestRunner.class)
public class VitalSignsTest {

	/**
	 * Set by listAndNewRecord and read by backHome and deleteFromHistory, so the screens can be
	 * returned to in order.
	 */
	private Activity home;
	private Activity menu;

	/** Launcher -> input -> menu -> the type's list -> input: the new-record screen. */
	private Activity[] listAndNewRecord(int menuButton) throws Exception {
		home = launch();
		menu = open(home, R.id.btnInput);
		Activity list = open(menu, menuButton);
		// The list comes first and the new-record screen second; callers index the array that way.
		return new Activity[] {list, open(list, R.id.btnInput)};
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
		// Expects exactly one record, since the list and the history must both be empty
		// afterwards.
		Activity list = openRow(home, 0);
		Activity edit = openRow(list, 0);
		delete(edit);
		// The toast text confirms the delete before the list is checked.
		assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
		returnTo(list, edit);
		assertEquals(0, rows(list).size());
		click(list, R.id.btnBack);
		returnTo(home, list);
		assertEquals(0, rows(home).size());
	}

	@Test
	public void temperatureAddUpdateDeleteFromLauncher() throws Exception {
		// Gender 2 shows the basal checkbox on the edit screen, as the last test checks.
		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 2);
		Activity[] screens = listAndNewRecord(R.id.btnTemperature);
		Activity list = screens[0], edit = screens[1];
		type(edit, R.id.txtTemperature, "36.2");
		((CheckBox) edit.findViewById(R.id.chkBasicTemperature)).setChecked(true);
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		// A checked basal box makes the row's kind "基礎体温", with the value as typed.
		assertEquals(List.of(List.of("基礎体温", "36.2")), rows(list));

		edit = openRow(list, 0);
		assertEquals("36.2", text(edit, R.id.txtTemperature));
		assertTrue(((CheckBox) edit.findViewById(R.id.chkBasicTemperature)).isChecked());
		assertEquals(View.GONE, edit.findViewById(R.id.btnRegist).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lblDate).getVisibility());
		type(edit, R.id.txtTemperature, "36.6");
		((CheckBox) edit.findViewById(R.id.chkBasicTemperature)).setChecked(false);
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		// Unchecking it on update turns the kind back to "体温".
		assertEquals(List.of(List.of("体温", "36.6")), rows(list));

		backHome(list);
		// The history row formats the same record differently, with a colon after the label and a
		// ℃ unit.
		assertEquals(List.of(List.of("体温:", "36.6℃")), rows(home));
		deleteFromHistory();
	}

	@Test
	public void bloodPressureAddUpdateDeleteFromLauncher() throws Exception {
		Activity[] screens = listAndNewRecord(R.id.btnBloodPressure);
		Activity list = screens[0], edit = screens[1];
		// Time position 1 is shown as "夜" in the list.
		select(edit, R.id.spnBloodPressureTime, 1);
		type(edit, R.id.txtBldPressHigh, "128");
		type(edit, R.id.txtBldPressLow, "82");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		assertEquals(List.of(List.of("夜", "128-82")), rows(list));

		edit = openRow(list, 0);
		assertEquals("128", text(edit, R.id.txtBldPressHigh));
		assertEquals(1, spinner(edit, R.id.spnBloodPressureTime).getSelectedItemPosition());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btnUpdate).getVisibility());
		type(edit, R.id.txtBldPressHigh, "125");
		type(edit, R.id.txtPulse, "70");
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		// The pulse appears only once one is entered, adding "脈拍" and its value to the row.
		assertEquals(List.of(List.of("夜", "125-82", "脈拍", "70")), rows(list));

		backHome(list);
		// The history row drops the time slot and adds mmHg to the pressures.
		assertEquals(List.of(List.of("125-82mmHg", "脈拍", "70")), rows(home));
		deleteFromHistory();
	}

	@Test
	public void bloodPressureListReusedRowShowsItsPulseAndReloadClosesTheOldCursor() throws Exception {
		addRecord("t_blood_pressure", 1, DAY, 7 * HOUR, "BLD_PRESS_HIGH", "120", "BLD_PRESS_LOW", "80", "BLD_TIME", 0, "BLD_PULSE", "70");
		addRecord("t_blood_pressure", 1, DAY, 8 * HOUR, "BLD_PRESS_HIGH", "125", "BLD_PRESS_LOW", "82", "BLD_TIME", 0);
		Activity list = start(new Intent(app(), BloodPressureListActivity.class).putExtra("date", DAY));
		// Rows are newest first, so position 1 is the 7:00 record with a pulse. The view first
		// built for position 0, which has no pulse, must show the pulse again when rebound.
		assertEquals(List.of("朝", "120-80", "脈拍", "70"), reusedRow(list, 1, 0));

		// The adapter's cursor is captured before the update; returning from the edit screen
		// reloads the list with a new cursor and must close this one.
		Cursor shown = ((CursorAdapter) ((ListView) list.findViewById(R.id.list)).getAdapter()).getCursor();
		Activity edit = openRow(list, 0);
		// Updating without any change still triggers the reload.
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		assertTrue(shown.isClosed());
	}

	@Test
	public void glucoseAddUpdateDeleteFromLauncher() throws Exception {
		Activity[] screens = listAndNewRecord(R.id.btnBloodGlucoseLevel);
		Activity list = screens[0], edit = screens[1];
		select(edit, R.id.spnPeriod, 3);
		type(edit, R.id.txtBloodGlucose, "145");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		// Period position 3 shows "昼食後" and the list joins the value with "mg/dl". The history row
		// instead joins period and value into one text ending in "mg/dL".
		assertEquals(List.of(List.of("昼食後", "145mg/dl")), rows(list));

		edit = openRow(list, 0);
		assertEquals("145", text(edit, R.id.txtBloodGlucose));
		assertEquals(3, spinner(edit, R.id.spnPeriod).getSelectedItemPosition());
		select(edit, R.id.spnPeriod, 4);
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
		// An empty temperature form raises the no-input alert.
		assertAlert("入力されていません", edit);

		edit = start(new Intent(app(), BloodPressureEditActivity.class));
		type(edit, R.id.txtPulse, "70");
		click(edit, R.id.btnRegist);
		// A pulse alone, and then a high pressure alone, are both refused: both pressures are
		// required.
		assertAlert("入力されていません", edit);
		type(edit, R.id.txtBldPressHigh, "120");
		click(edit, R.id.btnRegist);
		assertAlert("入力されていません", edit);
		// "8O" ends in the letter O, so the form is refused with the numbers-only alert rather
		// than the no-input one.
		type(edit, R.id.txtBldPressLow, "8O");
		click(edit, R.id.btnRegist);
		assertAlert("数値を入力してください", edit);
		type(edit, R.id.txtBldPressLow, "80");
		// The optional pulse is still checked: "-" is refused as not a number.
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
		// With gender 1, the basal checkbox is GONE and the kind spinner has 2 entries; with
		// gender 2, it is VISIBLE with 3 entries.
		assertEquals(View.GONE, start(toEdit).findViewById(R.id.chkBasicTemperature).getVisibility());
		assertEquals(2, spinner(start(toList), R.id.spnKind).getCount());

		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 2);
		assertEquals(View.VISIBLE, start(toEdit).findViewById(R.id.chkBasicTemperature).getVisibility());
		Activity list = start(toList);
		assertEquals(3, spinner(list, R.id.spnKind).getCount());
		assertEquals(2, rows(list).size());
		// Kind 1 keeps only the TEMPERATURE_TYPE 2 record (体温) and kind 2 only the type 1 record
		// (基礎体温).
		select(list, R.id.spnKind, 1);
		assertEquals(List.of(List.of("体温", "36.7")), rows(list));
		select(list, R.id.spnKind, 2);
		assertEquals(List.of(List.of("基礎体温", "36.1")), rows(list));
	}
}
