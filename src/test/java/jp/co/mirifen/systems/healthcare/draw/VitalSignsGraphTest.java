/*
 * Drives the temperature, blood pressure and glucose screens through Robolectric: each test stores
 * records around DAY, opens the list on that date, taps through to the graph and reads one draw
 * through PlottedChart. The plot string shows the Y range, each series' values and any target
 * line, so a kind or term chosen on the graph's spinners shows up as a changed series. Each test
 * ends by tapping back to the list and checking the kind the list receives and the rows it then
 * shows.
 */
package jp.co.mirifen.systems.healthcare.draw;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.mirifen.systems.healthcare.BloodGlucoseLevelListActivity;
import jp.co.mirifen.systems.healthcare.BloodPressureListActivity;
import jp.co.mirifen.systems.healthcare.R;
import jp.co.mirifen.systems.healthcare.TemperatureListActivity;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/** The temperature, blood pressure and glucose graphs, opened from their lists. */
@RunWith(RobolectricTestRunner.class)
public class VitalSignsGraphTest {

	/** Opens the list on DAY, then its graph through the graph button. */
	private static Activity[] listAndGraph(Class<?> listClass) throws Exception {
		Activity list = start(new Intent(app(), listClass).putExtra("date", DAY));
		Activity graph = open(list, R.id.btnGraph);
		idle();
		return new Activity[] {list, graph};
	}

	/** The Y range, series and target line one draw used; each point lies in its X range. */
	private static String plot(Activity graph) {
		PlottedChart c = new PlottedChart(graph);
		for (List<Long> dates : c.dates) {
			for (long date : dates) {
				assertTrue(date >= c.minValueX && date <= c.maxValueX);
			}
		}
		// For example "35.0..40.0 [[36.8, 36.5]]", with " target 140.0" appended only when the
		// draw set a target value.
		return c.minValueY + ".." + c.maxValueY + " " + c.values + (c.targetValue == null ? "" : " target " + c.targetValue);
	}

	/** The list button hands the kind back; returns the rows the list then shows. */
	private static List<List<String>> backToList(Activity list, Activity graph, int listKind) {
		click(graph, R.id.btnList);
		returnTo(list, graph);
		assertEquals(listKind, spinner(list, R.id.spnKind).getSelectedItemPosition());
		return rows(list);
	}

	@Test
	public void temperatureGraphPlotsTheKindOverTheTerm() throws Exception {
		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 2);
		addRecord("t_temperature", 0, DAY - 10 * D, 7 * HOUR, "TEMPERATURE", "36.9", "TEMPERATURE_TYPE", 2);
		addRecord("t_temperature", 0, DAY - 2 * D, 7 * HOUR, "TEMPERATURE", "36.8", "TEMPERATURE_TYPE", 2);
		addRecord("t_temperature", 0, DAY - D, 6 * HOUR, "TEMPERATURE", "36.2", "TEMPERATURE_TYPE", 1);
		addRecord("t_temperature", 0, DAY, 8 * HOUR, "TEMPERATURE", "36.5", "TEMPERATURE_TYPE", 2);
		Activity[] s = listAndGraph(TemperatureListActivity.class);
		Activity graph = s[1];
		// With the default term and kind, the record ten days back falls outside the term and the
		// TEMPERATURE_TYPE 1 reading belongs to the other kind, leaving the DAY-2D and DAY
		// readings.
		assertEquals("35.0..40.0 [[36.8, 36.5]]", plot(graph));
		select(graph, R.id.spnTerm, 1);
		// Term position 1 reaches back far enough to include the DAY-10D record too.
		assertEquals("35.0..40.0 [[36.9, 36.8, 36.5]]", plot(graph));
		select(graph, R.id.spnKind, 1);
		// Kind position 1 plots only the TEMPERATURE_TYPE 1 reading.
		assertEquals("35.0..40.0 [[36.2]]", plot(graph));

		// Graph kind position 1 returns the list on its kind position 2, which shows only the 36.2
		// reading.
		assertEquals(List.of(List.of("基礎体温", "36.2")), backToList(s[0], graph, 2));
	}

	@Test
	public void bloodPressureGraphRedrawsOnEachChange() throws Exception {
		assertRedrawnOnKindTermAndDate(listAndGraph(BloodPressureListActivity.class)[1]);
	}

	@Test
	public void bloodPressureGraphPlotsHighAndLowOfTheTimeSlot() throws Exception {
		addRecord("t_blood_pressure", 1, DAY - 8 * D, 7 * HOUR, "BLD_PRESS_HIGH", "110", "BLD_PRESS_LOW", "70", "BLD_TIME", 0);
		addRecord("t_blood_pressure", 1, DAY - D, 7 * HOUR, "BLD_PRESS_HIGH", "120", "BLD_PRESS_LOW", "80", "BLD_TIME", 0);
		addRecord("t_blood_pressure", 1, DAY, 7 * HOUR, "BLD_PRESS_HIGH", "130", "BLD_PRESS_LOW", "85", "BLD_TIME", 0);
		addRecord("t_blood_pressure", 1, DAY, 20 * HOUR, "BLD_PRESS_HIGH", "140", "BLD_PRESS_LOW", "90", "BLD_TIME", 1);
		Activity[] s = listAndGraph(BloodPressureListActivity.class);
		Activity graph = s[1];
		// Two series, highs then lows, for BLD_TIME 0 only; the DAY-8D pair falls outside the
		// default term and the BLD_TIME 1 pair belongs to kind 1.
		assertEquals("40.0..200.0 [[120.0, 130.0], [80.0, 85.0]]", plot(graph));
		select(graph, R.id.spnKind, 1);
		assertEquals("40.0..200.0 [[140.0], [90.0]]", plot(graph));

		assertEquals(List.of(List.of("夜", "140-90")), backToList(s[0], graph, 2));
	}

	@Test
	public void glucoseGraphPlotsPeriodsWithTheTargetLine() throws Exception {
		PreferenceUtil.setPreferenceValue(app(), "key.target.glucose", "140");
		addRecord("t_glucose", 2, DAY - 9 * D, 7 * HOUR, "GLUCOSE_LV", "90", "GLUCOSE_DIVISION", 0);
		addRecord("t_glucose", 2, DAY - D, 7 * HOUR, "GLUCOSE_LV", "100", "GLUCOSE_DIVISION", 0);
		addRecord("t_glucose", 2, DAY, 7 * HOUR, "GLUCOSE_LV", "110", "GLUCOSE_DIVISION", 0);
		addRecord("t_glucose", 2, DAY, 9 * HOUR, "GLUCOSE_LV", "160", "GLUCOSE_DIVISION", 1);
		Activity[] s = listAndGraph(BloodGlucoseLevelListActivity.class);
		Activity graph = s[1];
		// One series per GLUCOSE_DIVISION, eight in all here, with division 0 first; the DAY-9D
		// reading lies outside the term, and the stored target 140 becomes the target line.
		assertEquals("40.0..400.0 [[100.0, 110.0], [160.0], [], [], [], [], [], []] target 140.0", plot(graph));
		assertEquals("目標値： 140.0", text(graph, R.id.txtTarget));
		assertEquals(View.VISIBLE, graph.findViewById(R.id.txtTarget).getVisibility());
		assertEquals(View.VISIBLE, graph.findViewById(R.id.txtNote).getVisibility());
		// Kind position 2 narrows the graph to the single division 1 series and hides the note.
		select(graph, R.id.spnKind, 2);
		assertEquals("40.0..400.0 [[160.0]] target 140.0", plot(graph));
		assertEquals(View.GONE, graph.findViewById(R.id.txtNote).getVisibility());

		// Returning hands the list kind position 2, whose one row shows the 160 reading with its
		// unit.
		assertEquals(List.of(List.of("朝食後", "160mg/dl")), backToList(s[0], graph, 2));
	}
}
