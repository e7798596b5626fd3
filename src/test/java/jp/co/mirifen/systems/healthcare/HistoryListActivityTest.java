/*
 * Robolectric tests of the launcher's history screen. Each test seeds rows with addRecord,
 * launches the app and reads the shown text back through the AppTestSupport helpers. The tests
 * cover the two latest-value panels, the newest-first history list, row views rebound to a
 * different record, and what a first launch stores.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {

	@Test
	public void launcherShowsLatestValuesAndHistoryNewestFirst() throws Exception {
		PreferenceUtil.setPreferenceValue(app(), "key.age.pref", 30);
		// The two body records split their fields: the panel takes height and BMI from the 7:00
		// record and weight 65 from the 8:00 record, so the latest value is chosen per field, not
		// per record.
		addRecord("t_body", 3, DAY, 7 * HOUR, "LENGTH", "170", "WEIGHT", "64", "BMI", 22.0);
		addRecord("t_body", 3, DAY, 8 * HOUR, "WEIGHT", "65");
		addRecord("t_blood_pressure", 1, DAY, 8 * HOUR + HOUR / 2, "BLD_PRESS_HIGH", "128", "BLD_PRESS_LOW", "84", "BLD_TIME", 0);
		addRecord("t_blood_pressure", 1, DAY, 9 * HOUR, "BLD_PRESS_HIGH", "120", "BLD_PRESS_LOW", "80", "BLD_TIME", 0);
		// This glucose record is dated a day before the others, so it sorts last in the history,
		// yet it is still the latest glucose value the panel shows.
		addRecord("t_glucose", 2, DAY - 24 * HOUR, 9 * HOUR, "GLUCOSE_LV", "110.5", "GLUCOSE_DIVISION", 1);

		Activity activity = launch();
		assertTrue(activity instanceof HistoryListActivity);
		// The panel prints values with one decimal ("170" becomes "170.0"), while history rows
		// print them as entered ("170cm").
		assertEquals(Arrays.asList("身長", "：", "170.0", "cm", "体重", "：", "65.0", "kg", "BMI", "：", "22.0"),
				texts(activity.findViewById(R.id.llyNewBase1)));
		assertEquals(Arrays.asList("血圧", "：", "120.0-80.0", "mmHg", "血糖値", "：", "110.5", "mg/dL"),
				texts(activity.findViewById(R.id.llyNewBase2)));

		List<List<String>> rows = rows(activity);
		// Each of the five records gets its own row. The expected order is 9:00 pressure, 8:30
		// pressure, 8:00 body, 7:00 body, then the previous day's glucose.
		assertEquals(5, rows.size());
		assertTrue(rows.toString(), rows.get(0).contains("120-80mmHg") && rows.get(1).contains("128-84mmHg")
				&& rows.get(2).contains("65kg") && rows.get(3).contains("170cm") && rows.get(4).contains("朝食後 110.5mg/dL"));
	}

	@Test
	public void reusedHistoryRowsShowOnlyTheirOwnValues() throws Exception {
		addRecord("t_blood_pressure", 1, DAY, 7 * HOUR, "BLD_PRESS_HIGH", "120", "BLD_PRESS_LOW", "80", "BLD_TIME", 0, "BLD_PULSE", "70");
		addRecord("t_blood_pressure", 1, DAY, 8 * HOUR, "BLD_PRESS_HIGH", "125", "BLD_PRESS_LOW", "82", "BLD_TIME", 0);
		addRecord("t_chemical", 4, DAY, 9 * HOUR, "HB", "14", "GOT", "20");
		addRecord("t_chemical", 4, DAY, 10 * HOUR, "GOT", "22");
		addRecord("t_meal", 7, DAY, 11 * HOUR, "MEAL_KIND", 1, "MEAL_DETAIL", "パン");
		addRecord("t_meal", 7, DAY, 12 * HOUR, "MEAL_KIND", 2, "MEAL_DETAIL", "うどん", "CALOROE", "60");

		Activity activity = launch();
		List<List<String>> rows = rows(activity);
		assertEquals(6, rows.size());
		// meal without calories after one with, lab with HB after one without, pulse after none
		for (int i = 1; i < rows.size(); i += 2) {
			// The row that reusedRow reads for position i, given the view built for position i -
			// 1, must equal the row that rows() built for i.
			assertEquals(rows.get(i), reusedRow(activity, i, i - 1));
		}
	}

	@Test
	public void firstLaunchStoresAgeAndRowOpensItsList() throws Exception {
		addRecord("t_glucose", 2, DAY, 8 * HOUR, "GLUCOSE_LV", "110", "GLUCOSE_DIVISION", 1);

		Activity activity = launch();
		// Nothing was stored before launch, so the 20 must be written by the launch itself; an
		// unset key would return the -1 default.
		assertEquals(20, PreferenceUtil.getIntPreferenceValue(activity, "key.age.pref", -1));
		// No blog setting is stored, so the launcher keeps its send button INVISIBLE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSendData).getVisibility());

		// A glucose history row opens the glucose list, not a single-record screen.
		assertEquals(BloodGlucoseLevelListActivity.class, openRow(activity, 0).getClass());
	}
}
