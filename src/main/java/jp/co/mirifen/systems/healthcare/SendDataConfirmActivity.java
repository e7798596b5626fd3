/*
 * Shows the contents of every blog entry from BlogUtil as HTML and also writes that same text to
 * health_care/output.txt on external storage. When the user confirms, a background thread posts
 * each entry through BlogUtil. Each entry that comes back with a document number has its t_send
 * row set to DIRTY_FLAG 0 with that DOC_ID. A Handler created on the screen's thread then closes
 * the progress dialog and finishes the screen, setting RESULT_OK only when it receives message 1.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.mirifen.systems.healthcare.dao.SendDao;
import jp.co.mirifen.systems.healthcare.dto.BlogDto;
import jp.co.mirifen.systems.healthcare.util.BlogUtil;

/**
 * 送信データ確認画面アクティビティ
 */
public class SendDataConfirmActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_data_confirm);
		
		setTitle(R.string.send_confirm);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Button button = (Button)findViewById(R.id.btnSendData);
		button.setOnClickListener(this);
		
		button = (Button)findViewById(R.id.btnCancel);
		button.setOnClickListener(this);

		TextView txtContent = (TextView)findViewById(R.id.txtContent);
		// Entries are appended with no separator, so "<p>a</p>" and "<p>b</p>" become
		// "<p>a</p><p>b</p>". A null or empty list yields an empty string, which is still
		// displayed and written.
		StringBuilder disp = new StringBuilder();
		ArrayList<BlogDto> blogList = BlogUtil.getBlogList();
		if (blogList != null && blogList.size() > 0) {
			for (BlogDto blogDto : blogList) {
				disp.append(blogDto.getContents());
			}
		}
		txtContent.setText(Html.fromHtml(disp.toString()));
		writeFile(disp.toString());
	}

    public void writeFile(final String data) {
        File bakPath = new File(Environment.getExternalStorageDirectory(), "health_care/output.txt") ;
        File parent = bakPath.getParentFile() ;
        // An existing file is removed before rewriting. Only when the file is absent is a missing
        // parent directory created, so that the stream can open.
        if (bakPath.exists()) {
            bakPath.delete() ;
        } else if (! parent.exists()) {
            parent.mkdirs() ;
        }
        OutputStream out = null ;
        try {      
            out = new FileOutputStream(bakPath) ;
            // The bytes use the platform default charset. A failure to write or to close shows an
            // error toast instead of propagating.
            byte[] buff = data.getBytes() ;
            out.write(buff, 0, buff.length) ;
        } catch(IOException e) {
            Toast.makeText(SendDataConfirmActivity.this, "エラー", Toast.LENGTH_LONG).show();
        }finally {
            try {
                if (out != null) { out.close() ; }
            } catch (IOException e) {
                Toast.makeText(SendDataConfirmActivity.this, "エラー", Toast.LENGTH_LONG).show();
            }
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSendData :
				sendData();
				break;
			
			case R.id.btnCancel :
				finish();
				
			default :
				break;
		}
	}
	
	/**
	 * データを送信
	 */
	private void sendData() {
		final ProgressDialog dialog = ProgressDialog.show(SendDataConfirmActivity.this, getString(R.string.data_sending), getString(R.string.wait_a_moment));

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					setResult(RESULT_OK);
				}
				finish();
			}
		};
		
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					SendDao sendDao = getDao(SendDao.class);
					ArrayList<BlogDto> blogList = BlogUtil.getBlogList();
					// Returning here still runs the finally block, so an empty list sends message
					// 0, which closes the dialog and the screen without RESULT_OK.
					if (blogList == null || blogList.size() == 0) {
						return;
					}
					
					for (BlogDto blogDto : blogList) {
						Long docNo = BlogUtil.writeBlog(getApplicationContext(), blogDto);
						
						// A null document number leaves the row untouched, so its dirty flag stays
						// as it was.
						if (docNo != null) {
							ContentValues valueList = new ContentValues();
							valueList.put("DIRTY_FLAG", "0");
							valueList.put("DOC_ID", docNo);
							sendDao.update("t_send", valueList, String.valueOf(blogDto.getSendId()));
						}
					}
				} 
				catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
				finally {
					handler.sendEmptyMessage(0);
				}
			}
		};
		t.start();
	}
}
