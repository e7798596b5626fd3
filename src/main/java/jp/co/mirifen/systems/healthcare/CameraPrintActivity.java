package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * One activity switches between two layouts: camera_print (preview, print, cancel) and
 * camera_preview (result, save, retake). Both are fixed to landscape.
 */
public class CameraPrintActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback {
    private Button _btnPrint;
    private Button _btnCancel;
    private Button _btnSave;
    private Button _btnRePrint;
    private Camera _camera;
    private ImageView _imgPrint;
    /**
     * Set when a picture is requested and cleared once it is shown or none came; while it is set
     * every click is ignored, so a second takePicture cannot start before the first callback.
     */
    private boolean _isPrint = false;
    /**
     * The "tempPath" extra plus ".new" when the picture arrives; Save moves it to "tempPath" and
     * stores that path, so Cancel and Back drop only a shot that wasn't saved.
     */
    private String _fileName;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainLayout();
    }

    /**
     * The preview starts only once the surface has a size.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // プレビュー開始
        _camera.startPreview();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        _camera = Camera.open();
        try {
            _camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // カメラ解放
        _camera.stopPreview();
        _camera.release();
        _camera = null;
    }

    public void onClick(View view) {
        if (_isPrint) {
            return;
        }
        if (view == _btnPrint) {
            _isPrint = true;
            _camera.takePicture(null, null, this);
        } else if (view == _btnCancel) {
            // Cancel deletes a shot that wasn't saved, if present, then returns RESULT_CANCELED; a
            // photo saved before stays at "tempPath".
            File temp = new File(getIntent().getStringExtra("tempPath") + ".new");
            if(temp.exists()) {
                temp.delete();
            }
            setResult(RESULT_CANCELED);
            finish();
        } else if (view == _btnSave) {
            // The written path is kept under "fileName" in the private "PREVIOUS_RESULT"
            // preferences; commit writes before finish.
            File shot = new File(_fileName);
            _fileName = getIntent().getStringExtra("tempPath");
            shot.renameTo(new File(_fileName));
            SharedPreferences sharedPreferences = getSharedPreferences("PREVIOUS_RESULT", MODE_PRIVATE);
            SharedPreferences.Editor editer = sharedPreferences.edit();
            editer.putString("fileName", _fileName);
            editer.commit();
            setResult(RESULT_OK);
            finish();
        } else if (view == _btnRePrint) {
            // Retake re-inflates the camera layout; its new surface reopens the camera through
            // surfaceCreated.
            setMainLayout();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻るボタンが押された場合
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 一時ファイルを削除する
            File temp = new File(getIntent().getStringExtra("tempPath") + ".new");
            if(temp.exists()) {
                temp.delete();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        // When no JPEG data arrives, nothing is written or shown; the preview runs again and the
        // buttons answer again.
        if (data == null) {
            _isPrint = false;
            _camera.startPreview();
            return;
        }
        _fileName = getIntent().getStringExtra("tempPath") + ".new";
        int w = 0;
        int h = 0;
        // 取得サイズを取得する
        BitmapFactory.Options op = new BitmapFactory.Options();
        // This first decode reads only the dimensions and allocates no pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, op);
        w = op.outWidth;
        h = op.outHeight;
        // 4分の1にサイズして画像の取得
        op = new BitmapFactory.Options();
        // Decodes at a quarter of each side, for example 2048x1536 to 512x384 (one sixteenth of
        // the pixels), then re-encodes as JPEG quality 90.
        op.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,op);
        // JPEGに圧縮したデータを作成
        data = CameraPrintActivity.bmp2data(bitmap, Bitmap.CompressFormat.JPEG, 90);

        try {
            // 書き込み
            writeDataFile(_fileName, data);
        } catch(Exception e) {
            // A write failure ends the screen as cancelled, so no path of an unwritten file is kept.
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // This must run before _imgPrint is used, because it assigns that field; replacing the
        // camera layout destroys the surface, which releases the camera.
        setSubLayout();
        File file = new File(_fileName);
        // 書き込んだファイルから画像を作成する
        bitmap = BitmapFactory.decodeFile(file.getPath(), null);
        _imgPrint.setImageBitmap(bitmap);
        _isPrint = false;
    }

    //ビットマップからデータ配列に変換
    private static byte[] bmp2data(Bitmap src, Bitmap.CompressFormat format, int quality){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        src.compress(format, quality, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    //データをファイルに書き込み
    private void writeDataFile(String fname, byte[] data)
    throws Exception{
        // Creates missing parent directories; on failure it closes the stream and rethrows to the
        // caller.
        OutputStream out = null;
        try{
            File file = new File(fname);
            //親ディレクトリがなければ作成
            File dir = file.getParentFile();
            if(!dir.exists()){
                dir.mkdirs();
            }
            //ファイル書き込み
            out = new FileOutputStream(file);
            out.write(data, 0, data.length);
            out.close();
        }catch(Exception e){
            if(out != null){
                try{
                    out.close();
                }catch(Exception ee){
                }
            }
            throw e;
        }
    }

    // メインレイアウトを作成する
    public void setMainLayout() {
        // Also used for retake; listeners are attached again because the views are new.
        setContentView(R.layout.camera_print);

        // 横向き固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // メインレイアウト作成
        _btnPrint = (Button)findViewById(R.id.btnPrint);
        _btnPrint.setOnClickListener(this);

        _btnCancel = (Button)findViewById(R.id.btnCancel);
        _btnCancel.setOnClickListener(this);

        SurfaceView surface = (SurfaceView)findViewById(R.id.sfvPrint);
        SurfaceHolder holder = surface.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // サブレイアウトを作成する
    public void setSubLayout() {

        setContentView(R.layout.camera_preview);

        // 横向き固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // サブレイアウト作成
        _btnSave = (Button)findViewById(R.id.btnSave);
        _btnSave.setOnClickListener(this);

        _btnRePrint = (Button)findViewById(R.id.btnRePrint);
        _btnRePrint.setOnClickListener(this);

        _imgPrint = (ImageView)findViewById(R.id.imgPrint);
    }
}
