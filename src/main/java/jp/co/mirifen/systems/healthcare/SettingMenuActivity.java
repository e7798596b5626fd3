/*
 * Settings menu fixed to portrait. Three buttons each open one settings screen (basic info, blog,
 * Picasa) on top of this one, and the back button finishes the menu.
 */
package jp.co.mirifen.systems.healthcare;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 設定メニュー画面アクティビティ
 */
public class SettingMenuActivity extends SettingActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_menu);

		setTitle(R.string.pref_menu_title);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Button button = (Button)findViewById(R.id.btnBasicInfo);
		button.setOnClickListener(this);
		
		button = (Button)findViewById(R.id.btnBlog);
		button.setOnClickListener(this);

		button = (Button)findViewById(R.id.btnPicasa);
		button.setOnClickListener(this);
		
		button = (Button)findViewById(R.id.btnBack);
		button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBasicInfo :
				Intent intent = new Intent(getApplicationContext(), BasicInfoSettingActivity.class);
				startActivity(intent);
				break;

			case R.id.btnBlog :
				// This reuses the intent variable declared in the first case, because all cases
				// share the switch block's scope. Building the intent from the application context
				// still works, since startActivity is called on this activity.
				intent = new Intent(getApplicationContext(), BlogSettingActivity.class);
				startActivity(intent);
				break;

			case R.id.btnPicasa :
				intent = new Intent(getApplicationContext(), PicasaSettingActivity.class);
				startActivity(intent);
				break;
				
			case R.id.btnBack :
				finish();
				break;
				
			default :
				break;
		}
	}
}
