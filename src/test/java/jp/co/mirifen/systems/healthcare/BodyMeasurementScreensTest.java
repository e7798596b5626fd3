package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.addRecord;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.app;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.launch;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.start;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.dao.BodyMeasurementDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class BodyMeasurementScreensTest {

	private static final long DAY = DateUtil.getDate(System.currentTimeMillis());
	private static final long D = 86400000L;

	private static List<String> row(Activity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		return texts(lv.getAdapter().getView(position, null, lv));
	}

	private static int count(Activity screen) {
		return ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount();
	}

	private static Intent open(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	private static void back(Activity to, Intent request, Activity from) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void measurementIsAddedShownUpdatedAndDeletedFromTheLauncher() throws Exception {
		Activity history = launch();
		history.findViewById(R.id.btnInput).performClick();
		Intent toMenu = shadowOf(history).getNextStartedActivity();
		Activity menu = start(toMenu);
		menu.findViewById(R.id.btnBodyMeasurement).performClick();
		Activity list = start(shadowOf(menu).getNextStartedActivity());

		list.findViewById(R.id.btnInput).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		Activity edit = start(toEdit);
		type(edit, R.id.txtHeight, "170");
		type(edit, R.id.txtWeight, "65");
		type(edit, R.id.txtBodyFatPer, "20");
		edit.findViewById(R.id.btnRegist).performClick();
		assertTrue(edit.isFinishing());
		back(list, toEdit, edit);
		assertEquals(1, count(list));
		assertTrue(row(list, 0).containsAll(Arrays.asList("身長", "170", "体重", "65", "体脂肪率", "20", "BMI", "22")));

		toEdit = open(list);
		edit = start(toEdit);
		assertEquals(Arrays.asList("170", "65", "20", "22"), Arrays.asList(text(edit, R.id.txtHeight),
				text(edit, R.id.txtWeight), text(edit, R.id.txtBodyFatPer), text(edit, R.id.txtBMI)));
		assertEquals(View.GONE, edit.findViewById(R.id.btnDate).getVisibility());
		type(edit, R.id.txtWeight, "72.5");
		edit.findViewById(R.id.btnUpdate).performClick();
		back(list, toEdit, edit);
		assertTrue(row(list, 0).containsAll(Arrays.asList("72.5", "BMI", "25")));
		shadowOf(history).receiveResult(toMenu, Activity.RESULT_OK, null);
		assertEquals(1, count(history));
		assertTrue(row(history, 0).toString(), row(history, 0).containsAll(Arrays.asList("170cm", "72.5kg")));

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
	public void graphPlotsTheKindOverTheTermAndHandsTheKindBackToTheList() throws Exception {
		addRecord("t_body", 3, DAY, 0, "LENGTH", 170, "WEIGHT", 60);
		addRecord("t_body", 3, DAY - 10 * D, 0, "WEIGHT", 62);
		addRecord("t_body", 3, DAY - 5 * D, 0, "LENGTH", 171);
		addRecord("t_body", 3, DAY - 60 * D, 0, "WEIGHT", 64);
		Activity list = start(new Intent(app(), BodyMeasurementListActivity.class).putExtra("date", DAY));
		assertEquals(4, count(list));

		list.findViewById(R.id.btnGraph).performClick();
		Intent toGraph = shadowOf(list).getNextStartedActivity();
		Activity graph = start(toGraph);
		((Spinner) graph.findViewById(R.id.spnKind)).setSelection(1);
		((Spinner) graph.findViewById(R.id.spnTerm)).setSelection(0);
		PlottedChart month = new PlottedChart(graph);
		assertEquals(Arrays.asList(62f, 60f), month.values);
		Resources res = graph.getResources();
		assertEquals(Float.valueOf(res.getString(R.string.graph_body_weight_range_min)), month.draw.minValueY);
		assertEquals(Float.valueOf(res.getString(R.string.graph_body_weight_range_max)), month.draw.maxValueY);
		assertTrue(month.draw.minValueX <= DAY - 29 * D && month.draw.maxValueX >= DAY);
		((Spinner) graph.findViewById(R.id.spnTerm)).setSelection(1);
		assertEquals(Arrays.asList(64f, 62f, 60f), new PlottedChart(graph).values);

		graph.findViewById(R.id.btnList).performClick();
		back(list, toGraph, graph);
		assertEquals("体重", ((Spinner) list.findViewById(R.id.spnKind)).getSelectedItem());
		assertEquals(3, count(list));
		assertEquals(Arrays.asList("体重", "60"), row(list, 0).subList(1, 3));
	}

	@Test
	public void emptyFormIsRefusedAndTheIndexFollowsTheAge() throws Exception {
		Activity edit = start(new Intent(app(), BodyMeasurementEditActivity.class));
		edit.findViewById(R.id.btnRegist).performClick();
		assertEquals(app().getString(R.string.noInput), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(edit.isFinishing());

		// age -> stored KAUP, ROHRER, BMI for 100 cm / 16 kg
		int[] ages = {5, 6, 19, 20};
		String[] stored = {"16,null,null", "null,160,null", "null,160,null", "null,null,16"};
		BodyMeasurementDao dao = app().getDao(BodyMeasurementDao.class);
		for (int i = 0; i < ages.length; i++) {
			PreferenceUtil.setPreferenceValue(app(), "key.age.pref", ages[i]);
			edit = start(new Intent(app(), BodyMeasurementEditActivity.class));
			type(edit, R.id.txtHeight, "100");
			type(edit, R.id.txtWeight, "16");
			edit.findViewById(R.id.btnRegist).performClick();
			Cursor c = dao.query(null, null, 0, new String[] {"KAUP", "ROHRER", "BMI"}, "_id desc");
			c.moveToFirst();
			assertEquals("age " + ages[i], stored[i], c.getString(0) + "," + c.getString(1) + "," + c.getString(2));
			c.close();
		}
	}
}
