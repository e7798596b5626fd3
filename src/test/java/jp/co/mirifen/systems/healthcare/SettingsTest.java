/*
 * Robolectric tests of the three settings screens reached from the launcher's settings menu: basic
 * info, blog account and photo account. Each test types into a screen, presses OK or Cancel, and
 * reads the preferences to check that OK stores the values and Cancel leaves them as they were.
 * openSetting keeps the intent the launcher started, so a test can later hand a result back to the
 * launcher and watch it refresh its send button.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.mirifen.systems.healthcare.define.KeyDefine;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** What the launcher started for its settings button. */
	private Intent settingMenu;

	/** Opens one of the settings screens from the launcher's settings menu. */
	private Activity openSetting(Activity home, int button) throws Exception {
		click(home, R.id.btnSetting);
		// peek leaves the intent queued, so next(home) can still find the menu screen it started.
		settingMenu = shadowOf(home).peekNextStartedActivity();
		return open(next(home), button);
	}

	@Test
	public void basicInfoOkStoresAndCancelDoesNot() throws Exception {
		Activity home = launch();
		Activity basic = openSetting(home, R.id.btnBasicInfo);
		// With nothing stored, the screen shows age 20 and male checked.
		assertEquals("20", text(basic, R.id.txtAge));
		assertTrue(((RadioButton) basic.findViewById(R.id.rbtnMan)).isChecked());

		type(basic, R.id.txtAge, "5");
		((RadioButton) basic.findViewById(R.id.rbtnWoman)).setChecked(true);
		type(basic, R.id.txtTargetGlucose, "120");
		((CheckBox) basic.findViewById(R.id.chkBlog)).setChecked(true);
		click(basic, R.id.btnOk);
		assertTrue(basic.isFinishing());
		// Age is stored as an int, the woman button as gender 2, and the target glucose as a
		// string.
		assertEquals(5, PreferenceUtil.getIntPreferenceValue(home, KeyDefine.KEY_AGE_PREF));
		assertEquals(2, PreferenceUtil.getIntPreferenceValue(home, KeyDefine.KEY_GENDAR_PREF));
		assertEquals("120", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_TARGET_GLUCOSE));
		assertTrue(PreferenceUtil.getBooleanPreferenceValue(home, KeyDefine.KEY_BLOG_RELEASE));

		// the launcher shows its send button once "publish to blog" is set, and hides it again
		assertEquals(View.INVISIBLE, home.findViewById(R.id.btnSendData).getVisibility());
		// Even a canceled result with no data makes the launcher recheck the blog flag and show
		// its button.
		shadowOf(home).receiveResult(settingMenu, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnSendData).getVisibility());

		Activity again = openSetting(home, R.id.btnBasicInfo);
		assertEquals("5", text(again, R.id.txtAge));
		assertTrue(((RadioButton) again.findViewById(R.id.rbtnWoman)).isChecked());
		assertEquals("120", text(again, R.id.txtTargetGlucose));
		((CheckBox) again.findViewById(R.id.chkBlog)).setChecked(false);
		type(again, R.id.txtAge, "40");
		click(again, R.id.btnCancel);
		assertTrue(again.isFinishing());
		// Cancel discards both the typed age 40 and the unchecked box: the stored age stays 5 and
		// blog release stays true.
		assertEquals(5, PreferenceUtil.getIntPreferenceValue(home, KeyDefine.KEY_AGE_PREF));
		assertTrue(PreferenceUtil.getBooleanPreferenceValue(home, KeyDefine.KEY_BLOG_RELEASE));

		// Clearing the flag directly and returning another result hides the button again.
		PreferenceUtil.setBooleanPreferenceValue(home, KeyDefine.KEY_BLOG_RELEASE, false);
		shadowOf(home).receiveResult(settingMenu, Activity.RESULT_CANCELED, null);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.btnSendData).getVisibility());
	}

	@Test
	public void basicInfoOkWithoutAnAgeKeepsTheStoredAgeAndStoresTheRest() throws Exception {
		Activity home = launch();
		Activity basic = openSetting(home, R.id.btnBasicInfo);
		// An empty age does not block OK: the stored 20 is kept while the target glucose 130 is
		// still saved.
		type(basic, R.id.txtAge, "");
		type(basic, R.id.txtTargetGlucose, "130");
		click(basic, R.id.btnOk);
		assertTrue(basic.isFinishing());
		assertEquals(20, PreferenceUtil.getIntPreferenceValue(home, KeyDefine.KEY_AGE_PREF));
		assertEquals("130", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_TARGET_GLUCOSE));
	}

	@Test
	public void blogAccountOkStoresAndCancelDoesNot() throws Exception {
		Activity home = launch();
		Activity blog = openSetting(home, R.id.btnBlog);
		// The title is checked so the test knows the blog screen opened rather than another
		// settings screen.
		assertEquals("ブログ設定", blog.getTitle().toString());
		type(blog, R.id.txtUrl, "http://127.0.0.1:8080/xmlrpc");
		type(blog, R.id.txtUserName, "user");
		type(blog, R.id.txtPassword, "secret");
		type(blog, R.id.txtBlogId, "1");
		click(blog, R.id.btnOk);
		assertEquals("http://127.0.0.1:8080/xmlrpc", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_BLOG_URL));
		assertEquals("user", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_BLOG_USER));
		assertEquals("secret", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_BLOG_PASS));
		assertEquals("1", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_BLOG_BLOGID));

		Activity again = openSetting(home, R.id.btnBlog);
		// On reopening, the password field holds the stored password.
		assertEquals("secret", text(again, R.id.txtPassword));
		type(again, R.id.txtUserName, "other");
		click(again, R.id.btnCancel);
		assertEquals("user", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_BLOG_USER));
	}

	@Test
	public void photoAccountOkStoresAndCancelDoesNot() throws Exception {
		Activity home = launch();
		Activity photo = openSetting(home, R.id.btnPicasa);
		type(photo, R.id.txtMail, "me@example.com");
		click(photo, R.id.btnCancel);
		// Cancel on the first open stores nothing, so the never-set key reads as null.
		assertNull(PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_PICASA_MAIL));

		photo = openSetting(home, R.id.btnPicasa);
		type(photo, R.id.txtMail, "me@example.com");
		type(photo, R.id.txtPassword, "pw");
		click(photo, R.id.btnOk);
		assertEquals("me@example.com", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_PICASA_MAIL));
		assertEquals("pw", PreferenceUtil.getPreferenceValue(home, KeyDefine.KEY_PICASA_PASS));
		// Reopening the screen fills the mail field from the stored value.
		assertEquals("me@example.com", text(openSetting(home, R.id.btnPicasa), R.id.txtMail));
		// Saving the photo account does not turn on blog publishing.
		assertFalse(PreferenceUtil.getBooleanPreferenceValue(home, KeyDefine.KEY_BLOG_RELEASE));
	}
}
