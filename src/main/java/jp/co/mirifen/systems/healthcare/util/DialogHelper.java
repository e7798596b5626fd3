/*
 * Builds the app's two alert dialogs, a send-data confirmation and a generic error alert, without
 * showing them; callers call show() themselves, as BlogUtil does.
 */
package jp.co.mirifen.systems.healthcare.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.mirifen.systems.healthcare.R;

public class DialogHelper {

    public static Dialog createConfirmSendData(Activity context, DialogInterface.OnClickListener l) {
        // Cancel has no listener, so it and the back key only dismiss the dialog; only the send
        // button reaches the listener.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.send_data)
                .setMessage(R.string.confirm_send_data)
                .setPositiveButton(context.getString(R.string.send), l)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create();
    }

    public static Dialog createAlertDialog(Context context, int messageId, DialogInterface.OnClickListener listener) {
        // The title is always the error string. A null listener, as BlogUtil passes, leaves OK to
        // only dismiss.
        return new AlertDialog.Builder(context)
        .setTitle(R.string.error)
        .setMessage(messageId)
        .setPositiveButton(android.R.string.ok, listener)
        .create();
    }
}
