package com.Dalritor.smartphone.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Dalritor.smartphone.R;

/**
 * The app's one-button message dialogs and its single loading dialog.
 */
public class ItemUtil {

	private static ProgressDialog loadingDialog;
	private static Dialog connectionDialog;

	public static void showAlert(Context context, String msg, DialogInterface.OnClickListener listener) {
		showMessage(context, msg, context.getString(R.string.ID_OK), listener, true);
	}

	/**
	 * Back closes the dialog as OK does.
	 */
	public static void showAlert(Context context, String msg, String button, DialogInterface.OnClickListener listener) {
		showMessage(context, msg, button, listener, true);
	}

	/**
	 * Back leaves the dialog open; only the button closes it.
	 */
	public static void showAlertNoBackHandle(Context context, String msg, String button, DialogInterface.OnClickListener listener) {
		showMessage(context, msg, button, listener, false);
	}

	/**
	 * Like showAlert, but while a connection alert is open no second one is shown.
	 */
	public static void showConnectionAlert(Context context, String msg, DialogInterface.OnClickListener listener) {
		if (connectionDialog == null || !connectionDialog.isShowing()) {
			connectionDialog = showMessage(context, msg, context.getString(R.string.ID_OK), listener, true);
		}
	}

	public static void showLoading(Context context, boolean cancelable, String msg) {
		closeDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(msg);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public static void closeDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	private static Dialog showMessage(Context context, String msg, String button, final DialogInterface.OnClickListener listener, boolean backHandle) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		dialog.findViewById(R.id.item_message_dialog_title).setVisibility(View.GONE);
		dialog.findViewById(R.id.item_message_dialog_cancel).setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.item_message_dialog_text)).setText(msg);
		Button ok = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		ok.setText(button);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		dialog.setCancelable(backHandle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		dialog.show();
		return dialog;
	}
}
