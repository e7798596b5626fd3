/*
 * Robolectric tests for the body measurement screens. They cover the add, update and delete flow
 * from the launcher, checking the BMI that is worked out. They check the weight graph over
 * one-month and longer terms, and the kind handed back to the list. They also check that the
 * stored body index follows the age preference. t_body rows are seeded with history type 3.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.dao.BodyMeasurementDao;
import jp.co.mirifen.systems.healthcare.draw.PlottedChart;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class BodyMeasurementScreensTest {

	@Test
	public void measurementIsAddedShownUpdatedAndDeletedFromTheLauncher() throws Exception {
		Activity history = launch();
		Activity menu = open(history, R.id.btnInput);
		Activity list = open(menu, R.id.btnBodyMeasurement);

		Activity edit = open(list, R.id.btnInput);
		type(edit, R.id.txtHeight, "170");
		type(edit, R.id.txtWeight, "65");
		type(edit, R.id.txtBodyFatPer, "20");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		assertEquals(1, rows(list).size());
		// BMI comes from the height and weight: 65 / 1.70² = 22.49, shown as 22.
		assertTrue(rows(list).get(0).containsAll(Arrays.asList("身長", "170", "体重", "65", "体脂肪率", "20", "BMI", "22")));

		edit = openRow(list, 0);
		assertEquals(Arrays.asList("170", "65", "20", "22"), Arrays.asList(text(edit, R.id.txtHeight),
				text(edit, R.id.txtWeight), text(edit, R.id.txtBodyFatPer), text(edit, R.id.txtBMI)));
		// In edit mode the date button is hidden, so a record's date can't be changed there.
		assertEquals(View.GONE, edit.findViewById(R.id.btnDate).getVisibility());
		type(edit, R.id.txtWeight, "72.5");
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		// Updating the weight recomputes the BMI: 72.5 / 1.70² = 25.09, shown as 25.
		assertTrue(rows(list).get(0).containsAll(Arrays.asList("72.5", "BMI", "25")));
		click(menu, R.id.btnBack);
		returnTo(history, menu);
		assertEquals(1, rows(history).size());
		assertTrue(rows(history).toString(), rows(history).get(0).containsAll(Arrays.asList("170cm", "72.5kg")));

		deleteFirstRecord(history, menu, list);
	}

	@Test
	public void graphPlotsTheKindOverTheTermAndHandsTheKindBackToTheList() throws Exception {
		// DAY's record has both height and weight. The others each carry one measure, which tests
		// how the kind filter and the plotting pick records.
		addRecord("t_body", 3, DAY, 0, "LENGTH", 170, "WEIGHT", 60);
		addRecord("t_body", 3, DAY - 10 * D, 0, "WEIGHT", 62);
		addRecord("t_body", 3, DAY - 5 * D, 0, "LENGTH", 171);
		addRecord("t_body", 3, DAY - 31 * D, 0, "WEIGHT", 63); // 2 days before the month: in the drawn margin
		addRecord("t_body", 3, DAY - 60 * D, 0, "WEIGHT", 64);
		Activity list = start(new Intent(app(), BodyMeasurementListActivity.class).putExtra("date", DAY));
		// Without a kind filter, all five records are listed.
		assertEquals(5, rows(list).size());

		Activity graph = open(list, R.id.btnGraph);
		select(graph, R.id.spnKind, 1);
		select(graph, R.id.spnTerm, 0);
		PlottedChart month = new PlottedChart(graph);
		// Over the month, only DAY-10 (62) and DAY (60) are plotted, oldest first. DAY-5 has no
		// weight, and DAY-31 falls outside the plotted values.
		assertEquals(List.of(List.of(62f, 60f)), month.values);
		Resources res = graph.getResources();
		// The weight Y range comes from resource strings, not from the plotted values.
		assertEquals(Float.valueOf(res.getString(R.string.graph_body_weight_range_min)), month.minValueY);
		assertEquals(Float.valueOf(res.getString(R.string.graph_body_weight_range_max)), month.maxValueY);
		// The X range starts before DAY-31 and reaches at least DAY, leaving a margin before the
		// month.
		assertTrue(month.minValueX < DAY - 31 * D && month.maxValueX >= DAY);
		select(graph, R.id.spnTerm, 1);
		// The longer term also takes in DAY-60 and DAY-31, giving all four weights.
		assertEquals(List.of(List.of(64f, 63f, 62f, 60f)), new PlottedChart(graph).values);

		click(graph, R.id.btnList);
		returnTo(list, graph);
		// Returning from the graph selects weight in the list. That leaves the four weight
		// records, with DAY's 60 first.
		assertEquals("体重", spinner(list, R.id.spnKind).getSelectedItem());
		assertEquals(4, rows(list).size());
		assertEquals(Arrays.asList("体重", "60"), rows(list).get(0).subList(0, 2));
	}

	@Test
	public void emptyFormIsRefusedAndTheIndexFollowsTheAge() throws Exception {
		Activity edit = start(new Intent(app(), BodyMeasurementEditActivity.class));
		click(edit, R.id.btnRegist);
		// An empty form is refused with the noInput message.
		assertAlert(app().getString(R.string.noInput), edit);

		// age -> stored KAUP, ROHRER, BMI for 100 cm / 16 kg
		int[] ages = {5, 6, 19, 20};
		// For 100 cm and 16 kg: Kaup = 16 / 1.0² = 16, Rohrer = 16 / 1.0³ × 10 = 160, and BMI =
		// 16. Age 5 stores Kaup, ages 6 and 19 store Rohrer, and age 20 stores BMI.
		String[] stored = {"16,null,null", "null,160,null", "null,160,null", "null,null,16"};
		BodyMeasurementDao dao = app().getDao(BodyMeasurementDao.class);
		for (int i = 0; i < ages.length; i++) {
			PreferenceUtil.setPreferenceValue(app(), "key.age.pref", ages[i]);
			edit = start(new Intent(app(), BodyMeasurementEditActivity.class));
			type(edit, R.id.txtHeight, "100");
			type(edit, R.id.txtWeight, "16");
			click(edit, R.id.btnRegist);
			// Ordering by _id desc puts the record just registered first.
			Cursor c = dao.query(null, null, 0, new String[] {"KAUP", "ROHRER", "BMI"}, "_id desc");
			c.moveToFirst();
			// Columns that are not set come out as "null" in the concatenated string, matching the
			// expected values.
			assertEquals("age " + ages[i], stored[i], c.getString(0) + "," + c.getString(1) + "," + c.getString(2));
			c.close();
		}
	}
}
