/*
 * Robolectric tests for taking a meal photo and for CameraActivity. TestCamera replaces the
 * platform Camera: takePicture hands over the test's JPEG, autoFocus counts its runs and succeeds
 * at once, and setPreviewDisplay can be made to fail. Its static fields are shared between the
 * shadow and each test and last across tests, so every test sets jpeg itself and failAttach is
 * reset in finally. The fake surface holder runs no callbacks by itself, so surfaceUp fires
 * surfaceCreated before any capture.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import jp.co.mirifen.systems.healthcare.dao.MealDao;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScreensTest.TestCamera.class)
public class CameraScreensTest {

	/**
	 * The host's camera: takePicture hands the test's JPEG to the screen's callback, a focus run
	 * ends at once, and while failAttach is set the preview display can't be attached.
	 */
	@Implements(Camera.class)
	public static class TestCamera extends ShadowCamera {
		/**
		 * Static, because the screen creates its own Camera. Every instance hands back whatever
		 * JPEG the test last set.
		 */
		static byte[] jpeg;
		/**
		 * Reset only by planInfoPicture before it counts focus runs.
		 */
		static int focusRuns;
		static boolean failAttach;
		/**
		 * The Camera being shadowed, passed to the focus callback just as the platform would pass
		 * it.
		 */
		@RealObject
		Camera real;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			focusRuns++;
			if (callback != null) {
				// The callback runs synchronously with success true, so focus and capture finish
				// inside the click that started them.
				callback.onAutoFocus(true, real);
			}
		}

		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			if (failAttach) {
				// The shadow method declares no IOException. The generic cast lets the checked
				// exception pass through unchecked, so the screen gets the IOException as if the
				// display could not be attached.
				TestCamera.<RuntimeException>raise(new IOException("no display"));
			}
			super.setPreviewDisplay(holder);
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void raise(Throwable t) throws T {
			// Erasure leaves this cast unchecked at run time, so it never fails.
			throw (T) t;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpegCallback) {
			// The shutter and raw callbacks are ignored, and the JPEG arrives with a null camera.
			jpegCallback.onPictureTaken(jpeg, null);
		}
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black JPEG of the given size. The sizes matter for the scaled-bitmap and
		// byte-comparison checks.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The surface comes up, as the host does once the preview is on screen. */
	private static void surfaceUp(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			// Fires surfaceCreated on every registered callback.
			c.surfaceCreated(holder);
		}
	}

	/** The meal screen's picture button: the camera screen, its surface up. */
	private static Activity camera(Activity edit) throws Exception {
		click(edit, R.id.btnPicture);
		Activity camera = next(edit);
		// The preview surface is brought up before the caller presses the shutter.
		surfaceUp((SurfaceView) camera.findViewById(R.id.sfvPrint));
		return camera;
	}

	private static Bitmap bitmap(ImageView v) {
		// Assumes the view shows a BitmapDrawable and fails with ClassCastException otherwise.
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void mealPhotoIsTakenShownAndStoredWithTheMeal() throws Exception {
		TestCamera.jpeg = jpeg(640, 480);
		Activity edit = start(new Intent(app(), MealEditActivity.class));
		click(edit, R.id.btnPicture);
		Intent asked = shadowOf(edit).getNextStartedActivity();
		String temp = HealthUtil.getTempPicPath();
		// The edit screen passes its temporary picture path to the camera screen.
		assertEquals(temp, asked.getStringExtra("tempPath"));

		Activity camera = start(asked);
		surfaceUp((SurfaceView) camera.findViewById(R.id.sfvPrint));
		click(camera, R.id.btnPrint);
		// The 640×480 shot is shown 160 wide.
		assertEquals(160, bitmap((ImageView) camera.findViewById(R.id.imgPrint)).getWidth());
		click(camera, R.id.btnSave);
		// Saving writes the shot to the temporary path.
		assertTrue(new File(temp).exists());
		returnTo(edit, camera);
		// Back on the meal screen the picture is 120 high, keeping the 640:480 ratio at 160×120.
		assertEquals(120, bitmap((ImageView) edit.findViewById(R.id.imgPicture)).getHeight());
		type(edit, R.id.txtMenu, "カレー");
		click(edit, R.id.btnRegist);

		// A date of Long.MAX_VALUE takes in every meal, so the first row is the meal just
		// registered.
		Cursor c = app().getDao(MealDao.class).queryUpToDate(Long.MAX_VALUE, null);
		assertTrue(c.moveToFirst());
		String picture = c.getString(c.getColumnIndex("PICTURE"));
		c.close();
		// Registering stores the picture under external storage in healthcare/camera/meal/. The
		// asserts below then check that the file exists there and that the temporary file is gone.
		assertTrue(picture, picture.startsWith(
				Environment.getExternalStorageDirectory().getPath() + "/healthcare/camera/meal/"));
		assertTrue(new File(picture).exists());
		assertFalse(new File(temp).exists());
	}

	@Test
	public void aLaterShotCancelledKeepsTheSavedPhotoAndAMealLeftUnsavedLeavesNone() throws Exception {
		TestCamera.jpeg = jpeg(640, 480);
		File temp = new File(HealthUtil.getTempPicPath());
		Activity edit = start(new Intent(app(), MealEditActivity.class));
		Activity camera = camera(edit);
		click(camera, R.id.btnPrint);
		click(camera, R.id.btnSave);
		returnTo(edit, camera);
		byte[] saved = Files.readAllBytes(temp.toPath());

		// A different size gives different bytes, so any overwrite of the saved photo would show
		// up in the comparison.
		TestCamera.jpeg = jpeg(320, 240);
		camera = camera(edit);
		click(camera, R.id.btnPrint);
		click(camera, R.id.btnRePrint);
		click(camera, R.id.btnCancel);
		returnTo(edit, camera);
		// Retaking a shot and then cancelling leaves the photo saved earlier untouched.
		assertArrayEquals(saved, Files.readAllBytes(temp.toPath()));

		click(edit, R.id.btnCancel);
		start(new Intent(app(), MealEditActivity.class));
		// After the meal edit is cancelled and a new meal screen opens, no temporary picture is
		// left.
		assertFalse(temp.exists());
	}

	@Test
	public void cameraActivityWritesPlanInfoPictureAndReturnsItsPath() throws Exception {
		planInfoPicture(false);
	}

	@Test
	public void cameraActivityWithAutofocusFocusesOnceThenTakesThePicture() throws Exception {
		planInfoPicture(true);
	}

	@Test
	public void cameraActivityWhoseDisplayCannotBeAttachedOutlivesItsSurface() throws Exception {
		// From here on, every attach of a preview display fails.
		TestCamera.failAttach = true;
		try {
			Activity camera = start(new Intent(app(), CameraActivity.class));
			ViewGroup content = (ViewGroup) camera.findViewById(android.R.id.content);
			SurfaceView preview = (SurfaceView) content.getChildAt(0);
			surfaceUp(preview);
			((ViewGroup) content.getChildAt(1)).getChildAt(2).performClick();
			// The capture click after the failed attach leaves the screen open.
			assertFalse(camera.isFinishing());
			// the host then sizes the surface and, when the screen goes, tears it down
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback c : holder.getCallbacks()) {
				c.surfaceChanged(holder, 0, 640, 480);
				// Resizing and destroying the surface after the failure must not throw.
				c.surfaceDestroyed(holder);
			}
		} finally {
			// Reset even on failure, because the flag is static and would break later tests.
			TestCamera.failAttach = false;
		}
	}

	private static void planInfoPicture(boolean autofocus) throws Exception {
		TestCamera.jpeg = jpeg(64, 48);
		TestCamera.focusRuns = 0;
		File kept = new File(CameraActivity.PICT_PATH);
		// Climbs to the nearest folder of PICT_PATH that already exists, so the cleanup removes
		// only what this run created.
		while (!kept.exists()) {
			kept = kept.getParentFile();
		}
		// The file is named planId-infoId.jpg, so extras 3 and 7 give 3-7.jpg.
		File pict = new File(CameraActivity.PICT_PATH + "3-7.jpg");
		try {
			Activity camera = start(new Intent(app(), CameraActivity.class).putExtra("planId", 3).putExtra("infoId", 7));
			ViewGroup content = (ViewGroup) camera.findViewById(android.R.id.content);
			surfaceUp((SurfaceView) content.getChildAt(0));
			ViewGroup overlay = (ViewGroup) content.getChildAt(1);
			ImageView capture = (ImageView) overlay.getChildAt(2);
			assertNotNull(bitmap(capture));
			((CheckBox) overlay.getChildAt(1)).setChecked(autofocus);
			// Overlay child 1, the checkbox set just above, chooses autofocus. Child 2 is the
			// capture button.
			capture.performClick();
			// Autofocus on gives exactly one focus run; off gives none.
			assertEquals(autofocus ? 1 : 0, TestCamera.focusRuns);

			assertTrue(camera.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
			assertEquals(pict.getPath(), shadowOf(camera).getResultIntent().getStringExtra("pictPath"));
			// The written file holds exactly the JPEG bytes the shadow handed over.
			assertArrayEquals(TestCamera.jpeg, Files.readAllBytes(pict.toPath()));
		} finally {
			// CameraActivity writes under its fixed /sdcard path: remove what this test made.
			for (File f = pict; f != null && !f.equals(kept); f = f.getParentFile()) {
				// Deletes the picture and then each new parent folder up to kept. File.delete
				// fails on a folder that is not empty, so folders holding other files stay.
				f.delete();
			}
		}
	}
}
