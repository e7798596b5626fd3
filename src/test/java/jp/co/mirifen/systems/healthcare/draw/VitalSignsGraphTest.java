package jp.co.mirifen.systems.healthcare.draw;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.addRecord;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.app;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.next;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.start;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.mirifen.systems.healthcare.BloodGlucoseLevelListActivity;
import jp.co.mirifen.systems.healthcare.BloodPressureListActivity;
import jp.co.mirifen.systems.healthcare.R;
import jp.co.mirifen.systems.healthcare.TemperatureListActivity;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/** The temperature, blood pressure and glucose graphs, opened from their lists. */
@RunWith(RobolectricTestRunner.class)
public class VitalSignsGraphTest {

	private static final long DAY = DateUtil.getDate(System.currentTimeMillis());
	private static final long HOUR = 3600000L;
	private static final long DAYS = 24 * HOUR;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the list on DAY, then its graph through the graph button. */
	private static Activity[] listAndGraph(Class<?> listClass) throws Exception {
		Activity list = start(new Intent(app(), listClass).putExtra("date", DAY));
		list.findViewById(R.id.btnGraph).performClick();
		Activity graph = next(list);
		idle();
		return new Activity[] {list, graph};
	}

	private static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	/**
	 * Draws the chart on a bitmap canvas as the platform does, then reads the Y range it drew with,
	 * its target line, and each series its draw object builds from the chart's own query; every
	 * point must fall inside the drawn X range.
	 */
	private static String plot(Activity graph) {
		ChartView chart = (ChartView) ((ViewGroup) graph.findViewById(R.id.llyGraph)).getChildAt(0);
		Bitmap bmp = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.RGB_565);
		chart.draw(new Canvas(bmp));
		LineChartDraw d = chart.draw;
		chart.setDrawParameter();
		Cursor c = chart.getData();
		List<LineChartDraw.PlotData>[] series = d.getPlotDataList(c, chart.colNameX1, chart.colNameX2, chart.colNameY);
		c.close();
		List<List<Float>> values = new ArrayList<List<Float>>();
		for (List<LineChartDraw.PlotData> s : series) {
			List<Float> v = new ArrayList<Float>();
			for (LineChartDraw.PlotData p : s) {
				assertTrue(p.date >= d.minValueX && p.date <= d.maxValueX);
				v.add(p.value);
			}
			values.add(v);
		}
		return d.minValueY + ".." + d.maxValueY + " " + values + (d.targetValue == null ? "" : " target " + d.targetValue);
	}

	/** The list button hands the kind back; returns the rows the list then shows, without their date. */
	private static List<List<String>> backToList(Activity list, Activity graph, int listKind) {
		graph.findViewById(R.id.btnList).performClick();
		assertTrue(graph.isFinishing());
		shadowOf(list).receiveResult(graph.getIntent(), shadowOf(graph).getResultCode(), shadowOf(graph).getResultIntent());
		idle();
		assertEquals(listKind, ((Spinner) list.findViewById(R.id.spnKind)).getSelectedItemPosition());
		ListView lv = (ListView) list.findViewById(R.id.list);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			List<String> t = texts(lv.getAdapter().getView(i, null, lv));
			rows.add(t.subList(1, t.size()));
		}
		return rows;
	}

	@Test
	public void temperatureGraphPlotsTheKindOverTheTerm() throws Exception {
		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 2);
		addRecord("t_temperature", 0, DAY - 10 * DAYS, 7 * HOUR, "TEMPERATURE", "36.9", "TEMPERATURE_TYPE", 2);
		addRecord("t_temperature", 0, DAY - 2 * DAYS, 7 * HOUR, "TEMPERATURE", "36.8", "TEMPERATURE_TYPE", 2);
		addRecord("t_temperature", 0, DAY - DAYS, 6 * HOUR, "TEMPERATURE", "36.2", "TEMPERATURE_TYPE", 1);
		addRecord("t_temperature", 0, DAY, 8 * HOUR, "TEMPERATURE", "36.5", "TEMPERATURE_TYPE", 2);
		Activity[] s = listAndGraph(TemperatureListActivity.class);
		Activity graph = s[1];
		assertEquals("35.0..40.0 [[36.8, 36.5]]", plot(graph));
		select(graph, R.id.spnTerm, 1);
		assertEquals("35.0..40.0 [[36.9, 36.8, 36.5]]", plot(graph));
		select(graph, R.id.spnKind, 1);
		assertEquals("35.0..40.0 [[36.2]]", plot(graph));

		assertEquals(List.of(List.of("基礎体温", "36.2")), backToList(s[0], graph, 2));
	}

	@Test
	public void bloodPressureGraphPlotsHighAndLowOfTheTimeSlot() throws Exception {
		addRecord("t_blood_pressure", 1, DAY - 8 * DAYS, 7 * HOUR, "BLD_PRESS_HIGH", "110", "BLD_PRESS_LOW", "70", "BLD_TIME", 0);
		addRecord("t_blood_pressure", 1, DAY - DAYS, 7 * HOUR, "BLD_PRESS_HIGH", "120", "BLD_PRESS_LOW", "80", "BLD_TIME", 0);
		addRecord("t_blood_pressure", 1, DAY, 7 * HOUR, "BLD_PRESS_HIGH", "130", "BLD_PRESS_LOW", "85", "BLD_TIME", 0);
		addRecord("t_blood_pressure", 1, DAY, 20 * HOUR, "BLD_PRESS_HIGH", "140", "BLD_PRESS_LOW", "90", "BLD_TIME", 1);
		Activity[] s = listAndGraph(BloodPressureListActivity.class);
		Activity graph = s[1];
		assertEquals("40.0..200.0 [[120.0, 130.0], [80.0, 85.0]]", plot(graph));
		select(graph, R.id.spnKind, 1);
		assertEquals("40.0..200.0 [[140.0], [90.0]]", plot(graph));

		assertEquals(List.of(List.of("夜", "140-90")), backToList(s[0], graph, 2));
	}

	@Test
	public void glucoseGraphPlotsPeriodsWithTheTargetLine() throws Exception {
		PreferenceUtil.setPreferenceValue(app(), "key.target.glucose", "140");
		addRecord("t_glucose", 2, DAY - 9 * DAYS, 7 * HOUR, "GLUCOSE_LV", "90", "GLUCOSE_DIVISION", 0);
		addRecord("t_glucose", 2, DAY - DAYS, 7 * HOUR, "GLUCOSE_LV", "100", "GLUCOSE_DIVISION", 0);
		addRecord("t_glucose", 2, DAY, 7 * HOUR, "GLUCOSE_LV", "110", "GLUCOSE_DIVISION", 0);
		addRecord("t_glucose", 2, DAY, 9 * HOUR, "GLUCOSE_LV", "160", "GLUCOSE_DIVISION", 1);
		Activity[] s = listAndGraph(BloodGlucoseLevelListActivity.class);
		Activity graph = s[1];
		assertEquals("40.0..400.0 [[100.0, 110.0], [160.0], [], [], [], [], [], []] target 140.0", plot(graph));
		assertEquals("目標値： 140.0", ((TextView) graph.findViewById(R.id.txtTarget)).getText().toString());
		assertEquals(View.VISIBLE, graph.findViewById(R.id.txtTarget).getVisibility());
		assertEquals(View.VISIBLE, graph.findViewById(R.id.txtNote).getVisibility());
		select(graph, R.id.spnKind, 2);
		assertEquals("40.0..400.0 [[160.0]] target 140.0", plot(graph));
		assertEquals(View.GONE, graph.findViewById(R.id.txtNote).getVisibility());

		assertEquals(List.of(List.of("朝食後", "160mg/dl")), backToList(s[0], graph, 2));
	}
}
