package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.addRecord;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.launch;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {

	private static final long DAY = DateUtil.getDate(System.currentTimeMillis());
	private static final long HOUR = 3600000L;

	private static List<String> row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		return texts(v);
	}

	@Test
	public void launcherShowsLatestValuesAndHistoryNewestFirst() throws Exception {
		PreferenceUtil.setPreferenceValue(AppTestSupport.app(), "key.age.pref", 30);
		addRecord("t_body", 3, DAY, 7 * HOUR, "LENGTH", "170", "WEIGHT", "64", "BMI", 22.0);
		addRecord("t_body", 3, DAY, 8 * HOUR, "WEIGHT", "65");
		addRecord("t_blood_pressure", 1, DAY, 9 * HOUR, "BLD_PRESS_HIGH", "120", "BLD_PRESS_LOW", "80", "BLD_TIME", 0);
		addRecord("t_glucose", 2, DAY - 24 * HOUR, 9 * HOUR, "GLUCOSE_LV", "110", "GLUCOSE_DIVISION", 1);

		Activity activity = launch();
		assertTrue(activity instanceof HistoryListActivity);
		assertEquals(Arrays.asList("身長", "：", "170.0", "cm", "体重", "：", "65.0", "kg", "BMI", "：", "22.0"),
				texts(activity.findViewById(R.id.llyNewBase1)));
		assertEquals(Arrays.asList("血圧", "：", "120.0-80.0", "mmHg", "血糖値", "：", "110.0", "mg/dL"),
				texts(activity.findViewById(R.id.llyNewBase2)));

		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(row(list, 0).toString(), row(list, 0).contains("120-80mmHg"));
		assertTrue(row(list, 1).toString(), row(list, 1).contains("65kg"));
		assertTrue(row(list, 2).toString(), row(list, 2).contains("170cm"));
		assertTrue(row(list, 3).toString(), row(list, 3).contains("朝食後 110mg/dL"));
	}

	@Test
	public void firstLaunchStoresAgeAndRowOpensItsList() throws Exception {
		addRecord("t_glucose", 2, DAY, 8 * HOUR, "GLUCOSE_LV", "110", "GLUCOSE_DIVISION", 1);

		Activity activity = launch();
		assertEquals(20, PreferenceUtil.getIntPreferenceValue(activity, "key.age.pref", -1));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSendData).getVisibility());

		ListView list = (ListView) activity.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BloodGlucoseLevelListActivity.class.getName(), started.getComponent().getClassName());
	}
}
