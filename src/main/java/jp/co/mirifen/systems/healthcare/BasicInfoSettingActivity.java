/*
 * A settings form for the user's basic profile: gender, age, target glucose and a blog-release
 * flag. onCreate binds the views, and init fills them from the preferences. OK calls save, which
 * writes the form back to the preferences, and then closes the screen. Cancel closes it without
 * saving.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

public class BasicInfoSettingActivity extends SettingActivity implements OnClickListener {
	
	
	
	/** 性別　*/
	private RadioGroup mRdgGendar;
	private RadioButton mRbtnMan;
	private RadioButton mRbtnWomen;
	
	/** 年齢　*/
	private EditText mTxtAge;
	/** 目標　*/
	private EditText mTxtGlucose;
	/** blog公開　*/
	private CheckBox mChkBlog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_info_setting);
		setTitle(R.string.pref_basic_title);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Button btnOK = (Button)findViewById(R.id.btnOk);
		btnOK.setOnClickListener(this);
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		
		mTxtAge = (EditText) findViewById(R.id.txtAge);
		mTxtGlucose = (EditText) findViewById(R.id.txtTargetGlucose);
		mChkBlog = (CheckBox)findViewById(R.id.chkBlog);
		
		mRdgGendar = (RadioGroup)findViewById(R.id.rbtnGendar);
		mRbtnMan = (RadioButton)findViewById(R.id.rbtnMan);
		mRbtnWomen = (RadioButton)findViewById(R.id.rbtnWoman);
		
		init();
	}
	
	private void init() {
		// Each key read here is written again by save, so the two methods must use the same key
		// strings.
		int age = PreferenceUtil.getIntPreferenceValue(this, "key.age.pref");
		String glucose = PreferenceUtil.getPreferenceValue(this, "key.target.glucose", "");
		boolean isBlog = PreferenceUtil.getBooleanPreferenceValue(this, "key.blog.release");
		// Gender defaults to 1 (man) when nothing has been stored yet.
		int gendar = PreferenceUtil.getIntPreferenceValue(this, "key.gendar.pref", 1);
		
		mTxtAge.setText(String.valueOf(age));
		mChkBlog.setChecked(isBlog);
		// A stored value other than 1 or 2 matches no case, so both radio buttons keep their state
		// from the layout.
		switch (gendar) {
		case 1:
			mRbtnMan.setChecked(true);
			mRbtnWomen.setChecked(false);
			break;
		case 2:
			mRbtnMan.setChecked(false);
			mRbtnWomen.setChecked(true);
			break;
		}
		
		mTxtGlucose.setText(glucose);
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.btnOk:
			// save runs before finish, so the values are written before the screen closes.
			save();
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}
	
	private void save() {
		// If no radio button is checked, neither case runs and the stored gender is not changed.
		int gendar = 0;
		switch(mRdgGendar.getCheckedRadioButtonId()) {
		case R.id.rbtnMan:
			gendar = 1;
			PreferenceUtil.setPreferenceValue(this, "key.gendar.pref", gendar);
			break;
		case R.id.rbtnWoman:
			gendar = 2;
			PreferenceUtil.setPreferenceValue(this, "key.gendar.pref", gendar);
			break;
		}
		String age = mTxtAge.getText().toString();
		try {
			// An age of "abc" or "" throws NumberFormatException from Integer.valueOf before
			// anything is stored.
			PreferenceUtil.setPreferenceValue(this, "key.age.pref", Integer.valueOf(age).intValue());
		} catch (NumberFormatException e) {
			// An empty or non-numeric age leaves the stored age as it was.
		}
		boolean release = mChkBlog.isChecked();
		PreferenceUtil.setBooleanPreferenceValue(this, "key.blog.release", release);
		String glucose = mTxtGlucose.getText().toString();
		// The target glucose is stored as the text typed in, without a number check, so an empty
		// field stores "".
		PreferenceUtil.setPreferenceValue(this, "key.target.glucose", glucose);
	}
	
}
