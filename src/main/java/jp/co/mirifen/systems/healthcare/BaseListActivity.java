/*
 * Wraps each list screen in the shared base_list layout. setContentView puts the selected day on
 * the date button, hides the kind spinner for the doctor-memo and symptom list screens, and places
 * the subclass layout in the base container below the header. setData forwards to setListData,
 * which each subclass overrides to fill its list, often through mCursor.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import jp.co.mirifen.systems.healthcare.util.DateUtil;

/**　一覧画面　*/
public class BaseListActivity extends BaseDataActivity{

	/**
	 * Fixed codes 0 and 1 that subclasses can use to tell the edit and graph calls apart.
	 */
	protected final int CALL_EDIT = 0;
	protected final int CALL_GRAPH = 1;

	/** リスト用カーソル */
	protected Cursor mCursor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater baseInflater = getLayoutInflater();
		// The subclass layout is not the content view itself; it is inflated below into the shared
		// frame.
		ViewGroup vgContentBase = (ViewGroup)baseInflater.inflate(R.layout.base_list, null);
		String dateString = DateUtil.getDateString(this,  mCalendar.getTime());
		Button btnDate = (Button)vgContentBase.findViewById(R.id.btnDate);
		btnDate.setText(dateString);
		// The frame is attached before the visibility change and the addView below, which work on
		// the same inflated tree.
		super.setContentView(vgContentBase);

		// These two screens show data without kinds, so the spinner is removed from the layout.
		if ((this instanceof DoctorMemoListActivity)
			|| (this instanceof HealthSymptomsListActivity)) {
			Spinner spn = (Spinner)vgContentBase.findViewById(R.id.spnKind);
			spn.setVisibility(View.GONE);
		}

		ViewGroup vg = (ViewGroup)vgContentBase.findViewById(R.id.base);
		View vListView = baseInflater.inflate(layoutResID, null);
		// Weight 1 lets the list take the space left under the header controls.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		vg.addView(vListView, lp);
	}

	@Override
	protected void setData() {
		setListData();
	}
}
