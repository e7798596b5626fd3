/*
 * Settings form for an account mail address and password, stored under the preference keys
 * key.picasa.mail and key.picasa.pass. On creation, init loads both stored values into the fields.
 * OK writes both values back through PreferenceUtil and then closes the screen, while cancel
 * closes it without writing.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * ピカサ設定
 */
public class PicasaSettingActivity extends SettingActivity implements View.OnClickListener {

	/** メールアドレステキストコントロール */
	private EditText mTxtMail;
	/** パスワードテキストコントロール */
	private EditText mTxtPass;

	/** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picasa_setting);
        setTitle(R.string.pref_picasa_title);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button btnOK = (Button) this.findViewById(R.id.btnOk);
        btnOK.setOnClickListener(this);
        Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        mTxtMail = (EditText) findViewById(R.id.txtMail);
        mTxtPass = (EditText) findViewById(R.id.txtPassword);

        // The fields must be assigned before init fills them.
        init();
    }

    /** 初期化 */
    private void init() {
    	// 入力値取得とセット
    	String mail= PreferenceUtil.getPreferenceValue(this, "key.picasa.mail");
    	String pass = PreferenceUtil.getPreferenceValue(this, "key.picasa.pass");
    	mTxtMail.setText(mail);
    	mTxtPass.setText(pass);
    }

    /** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// save runs before finish, so both values are written before the screen closes.
			save();
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}
	}

	/** 保存する */
	private void save() {
		// Both values are saved as typed, empty text included.
		String mail = ((EditText)findViewById(R.id.txtMail)).getText().toString();
        PreferenceUtil.setPreferenceValue(this, "key.picasa.mail", mail);

    	String pass = ((EditText)findViewById(R.id.txtPassword)).getText().toString();
        PreferenceUtil.setPreferenceValue(this, "key.picasa.pass", pass);
	}
}
