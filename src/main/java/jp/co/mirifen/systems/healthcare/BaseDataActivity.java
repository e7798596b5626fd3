/*
 * Adds a kind spinner to BaseActivity. init fills it from a string array resource and makes any
 * selection call setListData. The two-argument init also loads an int array, mKindValues, whose
 * entries match the spinner's entries one for one. getSelectedKindCode depends on that array, so
 * it only works after init(itemResId, itemResValueId).
 */
package jp.co.mirifen.systems.healthcare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class BaseDataActivity extends BaseActivity{

	/** 選択された種別 */
	protected Spinner mKindSpinner;
	
	/** 種別の値を取得するための配列 */
	protected int[] mKindValues;
	
	@Override
	public void setContentView(int layoutResID) {
		mKindSpinner = (Spinner)findViewById(R.id.spnKind);
		super.setContentView(layoutResID);
	}
	
	/**
	 * Loads the codes before building the spinner, so they are ready once the first selection
	 * callback arrives.
	 */
	protected void init(int itemResId, int itemResValueId) {
		mKindValues = getResources().getIntArray(itemResValueId);
		
		init(itemResId);
	}
	
	
	protected void init(int itemResId) {
		mKindSpinner = (Spinner)findViewById(R.id.spnKind);
		// Apply the adapter to the spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, itemResId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKindSpinner.setAdapter(adapter);
		mKindSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner also reports its first selection after the adapter is set, so the
				// list loads once on start.
				setListData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	public String getSelectedKindItem() {
		return (String)mKindSpinner.getSelectedItem();
	}
	
	public int getSelectedKindCode() {
		return mKindValues[mKindSpinner.getSelectedItemPosition()];
	}
	
	public int getSearchKindCode() {
		return getSelectedKindCode();
	}
	
	public int getSelectedKindIndex() {
		return mKindSpinner.getSelectedItemPosition();
	}
}
