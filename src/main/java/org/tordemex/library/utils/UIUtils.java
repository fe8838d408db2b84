package org.tordemex.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UIUtils {

	/**
	 * Shows message with an OK button; the title is set only when not null.
	 */
	public static void showAlertWithOkButton(Context context, String message, String title, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton("OK", listener);
		builder.show();
	}
}
