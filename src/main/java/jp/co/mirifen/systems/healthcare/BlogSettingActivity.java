/*
 * Edits the blog connection settings. onCreate locks the screen to portrait, wires the OK and
 * Cancel buttons and fills four text fields from preferences through init. OK writes the current
 * field text back under the same four keys and closes the screen; Cancel closes it without
 * writing, so any edits are discarded.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * ブログ設定画面
 *
 */
public class BlogSettingActivity extends SettingActivity implements View.OnClickListener {
	
    /**
     * Looked up in onCreate before init fills them; save finds the same ids again instead of using
     * these fields.
     */
    private EditText mTxtUrl;
    private EditText mTxtUser;
    private EditText mTxtPass;
    private EditText mTxtBlogId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blog_setting);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ボタンイベント
        Button btn = (Button)findViewById(R.id.btnOk);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnCancel);
        btn.setOnClickListener(this);
        
        mTxtUrl = (EditText) findViewById(R.id.txtUrl);
        mTxtUser = (EditText) findViewById(R.id.txtUserName);
        mTxtPass = (EditText) findViewById(R.id.txtPassword);
        mTxtBlogId = (EditText) findViewById(R.id.txtBlogId);

        // Must follow the findViewById calls above, since init writes into the fields.
        init();
    }
    
    private void init() {
    	// These keys must match the ones save writes; each value goes into its field as returned.
    	String url = PreferenceUtil.getPreferenceValue(this, "key.blog.url");
        String user = PreferenceUtil.getPreferenceValue(this, "key.blog.user");
        String pass = PreferenceUtil.getPreferenceValue(this, "key.blog.pass");
        String blogId = PreferenceUtil.getPreferenceValue(this, "key.blog.blogid");
        
        mTxtUrl.setText(url);
        mTxtUser.setText(user);
        mTxtPass.setText(pass);
        mTxtBlogId.setText(blogId);
    }
    

    /**
     * ボタン押下時処理
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOk:
            // save runs before finish so the values are stored before the screen closes.
            save();
            finish();
            break;
        case R.id.btnCancel: // キャンセルボタン
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 設定を保存
     */
    private void save() {
        // Each field's text is stored as a string under its key, even when the field is empty.
        EditText text = (EditText) findViewById(R.id.txtUrl);
        String url = text.getText().toString();
        PreferenceUtil.setPreferenceValue(this, "key.blog.url", url);

        text = (EditText) findViewById(R.id.txtUserName);
        String user = text.getText().toString();
        PreferenceUtil.setPreferenceValue(this, "key.blog.user", user);

        text = (EditText) findViewById(R.id.txtPassword);
        String pass = text.getText().toString();
        PreferenceUtil.setPreferenceValue(this, "key.blog.pass", pass);
        
        text = (EditText) findViewById(R.id.txtBlogId);
        String blogId = text.getText().toString();
        PreferenceUtil.setPreferenceValue(this, "key.blog.blogid", blogId);
    }

}
