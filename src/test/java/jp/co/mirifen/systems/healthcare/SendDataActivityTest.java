/*
 * Robolectric tests of sending recorded days to a blog. The send screen shows how many records
 * wait; its button collects them on a worker and opens a confirm screen showing their text, whose
 * own button posts them and returns. Each test starts a BlogStandIn and a PhotoStandIn on the
 * local host and points the property healthcare.google.base at the photo server; @After clears it
 * and stops both. The tests cover a send with a meal photo, a resend after an edit, the account
 * and nothing-to-send checks, and a failed photo sign-in followed by a paged album feed.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import jp.co.mirifen.systems.healthcare.dao.SendDao;
import jp.co.mirifen.systems.healthcare.define.KeyDefine;
import jp.co.mirifen.systems.healthcare.stubs.BlogStandIn;
import jp.co.mirifen.systems.healthcare.stubs.PhotoStandIn;
import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class SendDataActivityTest {

	/**
	 * This gives a second record date earlier than DAY; posts are expected newest first, so
	 * posts.get(0) is DAY and posts.get(1) this day.
	 */
	private static final long YESTERDAY = DateUtil.getDate(DAY - 1);
	private static final String MAIL = "me@example.com";
	private static final String PASS = "secret";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BlogStandIn blog;
	private PhotoStandIn photo;

	@Before
	public void startStandIns() throws Exception {
		blog = new BlogStandIn();
		photo = new PhotoStandIn(MAIL, PASS, 1, 1);
		// Set before any activity starts; the uploaded photo's URL is later checked to begin with
		// this base.
		System.setProperty("healthcare.google.base", photo.base());
	}

	@After
	public void stopStandIns() {
		System.clearProperty("healthcare.google.base");
		blog.stop();
		photo.stop();
	}

	/** The blog and photo settings as their setting screens store them. */
	private void settings(String photoPass) {
		// Without blog release and the blog account, pressing send only shows the blog_error
		// alert, as the second test checks.
		PreferenceUtil.setBooleanPreferenceValue(app(), KeyDefine.KEY_BLOG_RELEASE, true);
		PreferenceUtil.setPreferenceValue(app(), KeyDefine.KEY_BLOG_URL, blog.url());
		PreferenceUtil.setPreferenceValue(app(), KeyDefine.KEY_BLOG_BLOGID, "1");
		PreferenceUtil.setPreferenceValue(app(), KeyDefine.KEY_BLOG_USER, "user");
		PreferenceUtil.setPreferenceValue(app(), KeyDefine.KEY_BLOG_PASS, "pass");
		PreferenceUtil.setPreferenceValue(app(), KeyDefine.KEY_PICASA_MAIL, MAIL);
		PreferenceUtil.setPreferenceValue(app(), KeyDefine.KEY_PICASA_PASS, photoPass);
	}

	/** Presses the screen's send button and waits for its worker: its handler dismisses the progress dialog. */
	private static void pressSend(Activity screen) throws InterruptedException {
		screen.findViewById(R.id.btnSendData).performClick(); // no idle yet: the progress dialog stays the latest
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls up to 1000 times with 10 ms sleeps, about 10 seconds, running the main looper each
		// time so the worker's handler can dismiss the dialog. The assertion below fails if it is
		// still showing.
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse("worker still running", progress.isShowing());
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Send screen's button: collects the waiting days and opens the confirm screen. */
	private SendDataConfirmActivity collect(SendDataActivity send) throws Exception {
		pressSend(send);
		// next returns the activity the send screen started, here the confirm screen.
		return next(send);
	}

	/** Confirm screen's button: posts the days, then hands the result back to the send screen. */
	private void send(SendDataConfirmActivity confirm, SendDataActivity send) throws Exception {
		pressSend(confirm);
		// The confirm screen's result stays RESULT_CANCELED when posting succeeded. returnTo then
		// delivers it to the send screen, which refreshes its count.
		assertEquals("no error", Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
		returnTo(send, confirm);
	}

	private static int waiting() {
		// Counts the rows SendDao.query(null, "1") returns, which the tests expect to be 0 once
		// everything was sent. The cursor is closed in finally even if getCount throws.
		Cursor c = app().getDao(SendDao.class).query(null, "1");
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void sendsWaitingDaysWithMealPhotoAndEditsAChangedDay() throws Exception {
		settings(PASS);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 8×6 JPEG is encoded so that the bytes downloaded from the post's image URL can be
		// compared with it exactly.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		File picture = tmp.newFile("meal.jpg");
		Files.write(picture.toPath(), jpeg.toByteArray());
		addRecord("t_meal", 7, DAY, 12 * HOUR, "MEAL_KIND", 2, "MEAL_DETAIL", "うどん", "PICTURE", picture.getPath());
		// The row id is kept so the memo can be changed later, making its day wait again.
		long memo = addRecord("t_doctor", 6, YESTERDAY, 15 * HOUR, "MEMO_DOCTOR", "薬を変更");

		Activity home = launch();
		SendDataActivity send = open(home, R.id.btnSendData);
		// The two records, one on each day, give a count of 2; the long argument matches the
		// format string.
		assertEquals(send.getString(R.string.format_remaind_count, 2L), text(send, R.id.txtCount));

		SendDataConfirmActivity confirm = collect(send);
		String shown = text(confirm, R.id.txtContent);
		assertTrue(shown, shown.contains("【食事】") && shown.contains("うどん") && shown.contains("【主治医メモ】 15:00") && shown.contains("薬を変更"));
		send(confirm, send);
		assertEquals(send.getString(R.string.format_remaind_count, 0L), text(send, R.id.txtCount));

		List<BlogStandIn.Post> posts = blog.posts();
		assertEquals(2, posts.size());
		assertEquals(DateUtil.getDateString(app(), new Date(DAY)), posts.get(0).title);
		assertEquals(DateUtil.getDateString(app(), new Date(YESTERDAY)), posts.get(1).title);
		// Captures the src of the last img tag, since the leading .* is greedy; (?s) lets it cross
		// line breaks. If no img exists, replaceAll leaves the whole description and the
		// startsWith check fails.
		String src = posts.get(0).description.replaceAll("(?s).*<img [^>]*src=\"([^\"]*)\".*", "$1");
		assertTrue(src, src.startsWith(photo.base() + "/photos/"));
		// Downloading that URL returns exactly the JPEG written, so the photo was uploaded
		// unchanged.
		try (InputStream in = new URL(src).openStream()) {
			assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
		}
		assertTrue(posts.get(1).description, posts.get(1).description.contains("薬を変更"));

		ContentValues changed = new ContentValues();
		changed.put("MEMO_DOCTOR", "薬を中止");
		// Changing the memo through SendDao makes its day wait again. The resend replaces the
		// earlier day's post rather than adding one: there are still 2 posts, and post 1 carries
		// the new text.
		app().getDao(SendDao.class).update("t_doctor", changed, String.valueOf(memo));
		send(collect(send), send);
		posts = blog.posts();
		assertEquals(2, posts.size());
		assertEquals(DateUtil.getDateString(app(), new Date(YESTERDAY)), posts.get(1).title);
		assertTrue(posts.get(1).description, posts.get(1).description.contains("薬を中止"));
		assertEquals(0, waiting());
	}

	@Test
	public void sendNeedsTheBlogAccountAndAWaitingDay() throws Exception {
		SendDataActivity send = start(new Intent(app(), SendDataActivity.class));
		// With no settings, a plain click is enough: the blog_error alert comes at once, with no
		// progress dialog to wait for.
		click(send, R.id.btnSendData);
		assertEquals(send.getString(R.string.blog_error), alertMessage());

		settings(PASS);
		// With the account set but no records, the worker finds nothing: the send_nothing alert
		// shows and no confirm screen is started.
		pressSend(send);
		assertEquals(send.getString(R.string.send_nothing), alertMessage());
		assertEquals(null, shadowOf(send).getNextStartedActivity());
	}

	@Test
	public void wrongPhotoPasswordLeavesPhotoOutAndPagedAlbumFeedIsFollowed() throws Exception {
		// With a wrong photo password, the day is still posted, as text without an img tag, and no
		// longer waits.
		settings("wrong");
		File picture = tmp.newFile("meal.jpg");
		Files.write(picture.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		long meal = addRecord("t_meal", 7, DAY, 8 * HOUR, "MEAL_KIND", 1, "MEAL_DETAIL", "パン", "PICTURE", picture.getPath());
		SendDataActivity send = start(new Intent(app(), SendDataActivity.class));
		send(collect(send), send);
		assertEquals(1, blog.posts().size());
		assertTrue(blog.posts().get(0).description.contains("パン"));
		assertFalse(blog.posts().get(0).description.contains("<img"));
		assertEquals(0, waiting());

		// The account's albums now come one to a page, linked by rel=next.
		photo.stop();
		// A new photo server with paged albums, the right password and an edited meal make the day
		// wait again.
		photo = new PhotoStandIn(MAIL, PASS, 2, 1);
		System.setProperty("healthcare.google.base", photo.base());
		PreferenceUtil.setPreferenceValue(app(), KeyDefine.KEY_PICASA_PASS, PASS);
		ContentValues changed = new ContentValues();
		changed.put("MEAL_DETAIL", "パンと卵");
		app().getDao(SendDao.class).update("t_meal", changed, String.valueOf(meal));
		send(collect(send), send);
		assertEquals(1, blog.posts().size());
		// The resent post now links the photo on the new server, so the album lookup reached it
		// across the pages.
		assertTrue(blog.posts().get(0).description, blog.posts().get(0).description.contains("<img style=\"margin: 5px\" src=\"" + photo.base() + "/photos/1/meal.jpg\""));
	}
}
