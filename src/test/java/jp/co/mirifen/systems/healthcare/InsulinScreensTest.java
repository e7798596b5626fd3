package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.addRecord;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.app;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.launch;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.start;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

@RunWith(RobolectricTestRunner.class)
public class InsulinScreensTest {

	private static final long DAY = DateUtil.getDate(System.currentTimeMillis());
	private static final long D = 86400000L;

	private static List<String> row(Activity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		return texts(lv.getAdapter().getView(position, null, lv));
	}

	private static int count(Activity screen) {
		return ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount();
	}

	/** Opens row 0 of a list screen and returns the edit screen it starts. */
	private static Intent open(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	private static void back(Activity to, Intent request, Activity from) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void select(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
	}

	@Test
	public void doseIsAddedShownUpdatedAndDeletedFromTheLauncher() throws Exception {
		Activity history = launch();
		history.findViewById(R.id.btnInput).performClick();
		Intent toMenu = shadowOf(history).getNextStartedActivity();
		Activity menu = start(toMenu);
		menu.findViewById(R.id.btnInsulin).performClick();
		Activity list = start(shadowOf(menu).getNextStartedActivity());

		list.findViewById(R.id.btnInput).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		Activity edit = start(toEdit);
		select(edit, R.id.spnInsulinTime, 1);
		select(edit, R.id.spnInsuline, 5);
		select(edit, R.id.spnAmount, 11);
		edit.findViewById(R.id.btnRegist).performClick();
		assertTrue(edit.isFinishing());
		back(list, toEdit, edit);
		assertEquals(1, count(list));
		assertTrue(row(list, 0).containsAll(Arrays.asList("昼", "30R、3/7", "12")));

		toEdit = open(list);
		edit = start(toEdit);
		assertEquals("30R、3/7", ((Spinner) edit.findViewById(R.id.spnInsuline)).getSelectedItem());
		assertEquals("12", ((Spinner) edit.findViewById(R.id.spnAmount)).getSelectedItem());
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spnInsulinTime)).getSelectedItemPosition());
		assertEquals(View.GONE, edit.findViewById(R.id.btnRegist).getVisibility());
		select(edit, R.id.spnAmount, 19);
		edit.findViewById(R.id.btnUpdate).performClick();
		back(list, toEdit, edit);
		assertTrue(row(list, 0).contains("20"));
		shadowOf(history).receiveResult(toMenu, Activity.RESULT_OK, null);
		assertEquals(1, count(history));
		assertTrue(row(history, 0).containsAll(Arrays.asList("昼", "30R、3/7", "20")));

		toEdit = open(list);
		edit = start(toEdit);
		edit.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
		back(list, toEdit, edit);
		assertEquals(0, count(list));
		shadowOf(history).receiveResult(toMenu, Activity.RESULT_OK, null);
		assertEquals(0, count(history));
	}

	@Test
	public void graphPlotsTheSlotOverTheTermAndHandsTheSlotBackToTheList() throws Exception {
		addRecord("t_insulin", 8, DAY, 0, "INSULIN_TYPE", 80, "INSULIN_AMOUNT", 14, "INSULIN_TIME", 1);
		addRecord("t_insulin", 8, DAY - 3 * D, 0, "INSULIN_TYPE", 80, "INSULIN_AMOUNT", 10, "INSULIN_TIME", 1);
		addRecord("t_insulin", 8, DAY - 20 * D, 0, "INSULIN_TYPE", 80, "INSULIN_AMOUNT", 30, "INSULIN_TIME", 1);
		addRecord("t_insulin", 8, DAY - D, 0, "INSULIN_TYPE", 80, "INSULIN_AMOUNT", 40, "INSULIN_TIME", 0);
		Activity list = start(new Intent(app(), InsulinListActivity.class).putExtra("date", DAY));
		assertEquals(4, count(list));

		list.findViewById(R.id.btnGraph).performClick();
		Intent toGraph = shadowOf(list).getNextStartedActivity();
		Activity graph = start(toGraph);
		select(graph, R.id.spnKind, 1);
		select(graph, R.id.spnTerm, 0);
		PlottedChart week = new PlottedChart(graph);
		assertEquals(Arrays.asList(10f, 14f), week.values);
		Resources res = graph.getResources();
		assertEquals(Float.valueOf(res.getString(R.string.graph_insulin_range_min)), week.draw.minValueY);
		assertEquals(Float.valueOf(res.getString(R.string.graph_insulin_range_max)), week.draw.maxValueY);
		assertTrue(week.draw.minValueX <= DAY - 6 * D && week.draw.maxValueX >= DAY);
		select(graph, R.id.spnTerm, 2);
		assertEquals(Arrays.asList(30f, 10f, 14f), new PlottedChart(graph).values);

		graph.findViewById(R.id.btnList).performClick();
		back(list, toGraph, graph);
		assertEquals("昼", ((Spinner) list.findViewById(R.id.spnKind)).getSelectedItem());
		assertEquals(3, count(list));
		for (int i = 0; i < 3; i++) {
			assertTrue(row(list, i).contains("昼"));
		}
	}

	@Test
	public void everyTypeAndAmountOnTheEditScreenSurvivesStoringAndReloading() {
		Resources res = app().getResources();
		for (String name : res.getStringArray(R.array.insuline_type_array)) {
			assertEquals(name, HealthUtil.getInsulinName(HealthUtil.getInsulinCode(name)));
		}
		assertEquals(12, res.getStringArray(R.array.insuline_type_array).length);
		for (String amount : res.getStringArray(R.array.insuline_amount_array)) {
			assertEquals(amount, String.valueOf(Integer.valueOf(amount)));
		}
	}
}
