/*
 * A list screen that draws a graph instead of a list. init sets up the kind spinner through the
 * base class and a term spinner whose entries match the int array mTermValues one for one.
 * Changing either spinner calls setListData, which redraws the graph view. getTermMinusMSec turns
 * the selected term into the span in milliseconds that comes before the selected day.
 */
package jp.co.mirifen.systems.healthcare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class BaseGraphActivity extends BaseListActivity {

	protected static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	/** 期間選択用 */
	private Spinner mTermSpinner;
	/**
	 * Index i holds the term value of spinner entry i.
	 */
	private int[] mTermValues;

	public Button mBtnList;

	/**
	 * Sets up the kind spinner through super.init, then the term spinner; changing either redraws
	 * the graph.
	 */
	protected void init(int activityResId, int valueResId, int termResId, int termValueResId) {
		super.init(activityResId, valueResId);
		mTermSpinner = (Spinner)findViewById(R.id.spnTerm);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, termResId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTermSpinner.setAdapter(adapter);
		mTermSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setListData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mTermValues = getResources().getIntArray(termValueResId);
	}

	/**
	 * グラフ画面では一覧の代わりに、llyGraph のグラフを描き直します。
	 */
	@Override
	protected void setListData() {
		((ViewGroup)findViewById(R.id.llyGraph)).getChildAt(0).invalidate();
	}

	private int getSelectedTermValue() {
		int index = mTermSpinner.getSelectedItemPosition();
		return mTermValues[index];
	}

	public long getTermMinusMSec() {
		// Long literals keep the product from overflowing int; a term of 30 gives 29 × 86,400,000
		// = 2,505,600,000 ms, which is above Integer.MAX_VALUE. A term of 7 gives 518,400,000 ms.
		long ret = (getSelectedTermValue() - 1l) * 24l * 60l * 60l * 1000l;
		// A term below 1 would give a negative span, so it is set to 0; a term of 0 gives
		// -86,400,000, which becomes 0.
		return (ret < 0) ? 0 : ret;
	}


}
