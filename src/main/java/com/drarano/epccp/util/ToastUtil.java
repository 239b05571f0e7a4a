package com.drarano.epccp.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast = null;

	public static void showTextToast(Context context, String msg) {
		// One Toast is reused so a new message replaces the current text instead of queuing
		// another toast. The first caller's context is kept for the life of the process.
		if (toast == null) {
			// Borrows the standard toast layout so setText works on a Toast built with new.
			View layout = Toast.makeText(context, msg, Toast.LENGTH_SHORT).getView();
			toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.setText(msg);
		} else {
			toast.setText(msg);
		}

		toast.show();
	}

}
