/*
 * Holds the string keys under which the app's settings are stored and looked up, so every lookup
 * of a setting uses the same key text; ChartView reads KEY_GENDAR_PREF from here.
 */
package jp.co.mirifen.systems.healthcare.define;

public class KeyDefine {
	public static final String KEY_DISPLAY_TERM   = "key.display.term";
	public static final String KEY_AGE_PREF       = "key.age.pref";
	/**
	 * ChartView reads this key as an int that defaults to 1, and only the value 2 selects the
	 * chart ranges ending in _w.
	 */
	public static final String KEY_GENDAR_PREF    = "key.gendar.pref";
	public static final String KEY_TARGET_GLUCOSE = "key.target.glucose";
	public static final String KEY_PICASA_MAIL    = "key.picasa.mail";
	public static final String KEY_PICASA_PASS    = "key.picasa.pass";
	public static final String KEY_BLOG_RELEASE   = "key.blog.release";
	public static final String KEY_BLOG_URL       = "key.blog.url";
	public static final String KEY_BLOG_USER      = "key.blog.user";
	public static final String KEY_BLOG_PASS      = "key.blog.pass";
	public static final String KEY_BLOG_BLOGID    = "key.blog.blogid";
}
