/*
 * Runs a full-screen camera screen that shows a live preview and takes one JPEG when the overlay
 * button or the D-pad center key is pressed. It writes the JPEG under PICT_PATH, named from the
 * planId and infoId extras, and returns that path to the caller. The inner Preview surface owns
 * the Camera: it opens the camera when the surface is created, starts the preview when the surface
 * changes, and releases the camera when the surface is destroyed. capture() runs autofocus first
 * only when the checkbox is ticked, then hands the JPEG to PictureCallBack. That callback writes
 * the file and finishes the activity with RESULT_OK, or with RESULT_CANCELED if writing throws.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * カメラ画面
 */
public class CameraActivity extends Activity {

    /**
     * 一時ディレクトリ
     */
    public final static String PICT_PATH = "/sdcard/health-care/tempPic/";
    
    /**
     * Both the capture button and the key handler go through this surface, because it holds the
     * only Camera reference.
     */
    private Preview preview;
    /**
     * Read on each capture, so ticking or clearing it applies to the next shot without restarting
     * anything.
     */
    private CheckBox afCheck;
    /**
     * Together with infoId this names the output file: planId 3 and infoId 7 give
     * "/sdcard/health-care/tempPic/3-7.jpg". A later shot with the same pair overwrites that file.
     */
    private int planId;
    private int infoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The preview is set as the content view first, so the control panel added later with
        // addContentView is layered over it.
        preview = new Preview(this);
        setContentView(preview);
        
        // One params object is shared by the label, the button and the panel. Its gravity is
        // switched to RIGHT|TOP before the panel is added.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        
        ImageButton capture = new ImageButton(this);
        capture.setLayoutParams(params);
        capture.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_ic_mode_switch_camera));
        
        capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    preview.capture();
			}
		});
        CheckedTextView text = new CheckedTextView(this);
        text.setLayoutParams(params);
        text.setText("オートフォーカス");
        afCheck = new CheckBox(this);
        
        // A default LinearLayout is horizontal, so the label, the checkbox and the button sit in
        // one row in that order.
        LinearLayout p = new LinearLayout(this);
        p.addView(text);
        p.addView(afCheck);
        p.addView(capture);
    
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        addContentView(p, params);
   
        // Both extras fall back to 1 when the caller does not supply them.
        infoId = getIntent().getIntExtra("infoId", 1);
        planId = getIntent().getIntExtra("planId", 1);
    }

    /**
     * Bound to the camera's lifecycle through SurfaceHolder callbacks. The camera exists only
     * between surfaceCreated and surfaceDestroyed.
     */
    class Preview extends SurfaceView implements SurfaceHolder.Callback {
        SurfaceHolder mHolder;
        Camera mCamera;

        Preview(Context context) {
            super(context);
            mHolder = getHolder();
            mHolder.addCallback(this);
            // Push buffers are the surface type that camera preview needs on older Android
            // versions; later versions ignore this setting.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
     
        }

        public void surfaceCreated(SurfaceHolder holder) {
            mCamera = Camera.open();
            // If the display cannot be attached, the camera is released and left null; capture()
            // then does nothing, and the surface callbacks below skip it.
            try {
               mCamera.setPreviewDisplay(holder);
           } catch (IOException exception) {
               mCamera.release();
               mCamera = null;
           }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera == null) {
                return;
            }
            // The preview is stopped before release, and the field is nulled so that a late
            // capture() sees that no camera is present.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }


        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mCamera == null) {
                return;
            }
            // The parameters are read and written back unchanged. Only the preview start that
            // follows has any effect here.
            Camera.Parameters parameters = mCamera.getParameters();
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        }
        
        public void capture() {
            if (mCamera != null) {
                
                // Declared final so that the autofocus callback below can capture it.
                final PictureCallBack pcb = new PictureCallBack();
                if(afCheck.isChecked()) {
                    // オートフォーカスONの場合
                    mCamera.autoFocus(new Camera.AutoFocusCallback(){
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // The picture is taken whether or not focusing succeeded, at the
                            // focus this run left; no second run is started.
                            camera.takePicture(null, null, pcb);
                        }
                    });
                } else {
                    mCamera.takePicture(null, null, pcb);
                }
                
                
            }
        }
        
        
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // The D-pad center key also triggers a shot. Every key, this one included, still goes to
       // the default handling.
       if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
           preview.capture();
       } 
       return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Non-static, so it reads planId and infoId and can set the result on the enclosing activity
     * and finish it.
     */
    private class PictureCallBack implements Camera.PictureCallback {

        public void onPictureTaken(byte[] data, Camera camera) {
            
            //ファイルやディレクトリを作成
            File cameraPref = new File(PICT_PATH);
            // The path is built again, in the same way, when it is returned to the caller, so both
            // must stay in step.
            File file = new File(PICT_PATH + planId +"-"+infoId + ".jpg");
            
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            
            try {
                // mkdirs also creates any missing parent directories of the temp folder.
                if (!cameraPref.exists()) {
                    cameraPref.mkdirs();    // 無ければフォルダ作成
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // The camera's JPEG bytes are written exactly as delivered.
                    out.write(data, 0, data.length);
                } finally {
                    out.close();
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                
                // Any exception while creating the folder or writing the file ends the screen as
                // cancelled. The return skips setting the path.
                setResult(RESULT_CANCELED);
                finish();
                return;
                
            } finally {
                
                bmp.recycle();
                
            }
            
            //画像パスをインテントに設定して、呼び出し元へ返す
            Intent iData = getIntent();
            // The path goes onto the launching intent, which is handed back as result data, so the
            // caller also gets its own infoId and planId extras back.
            iData.putExtra("pictPath", PICT_PATH + planId +"-"+infoId + ".jpg");
            setResult(RESULT_OK, iData);
            
            finish();  //カメラアプリを終了して、呼び出し元へ戻る
        }
    }

}
