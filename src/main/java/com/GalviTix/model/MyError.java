/*
 * Reports the error held by the shared Error class. showError builds a message, logs it, shows it
 * in a short toast and then resets the error code to 0. getErrorDesc maps error codes to string
 * resources.
 */
package com.GalviTix.model;

import android.content.Context;
import android.widget.Toast;

import com.GalviTix.R;

import solralin.android.Config;
import solralin.android.common.Error;
import solralin.android.common.Log;
import solralin.android.interfaces.IError;
import solralin.android.views.CustomToast;

public class MyError implements IError{

	/**
	 * Read from Config.context when the class is initialised, so Config.context must already be
	 * set by then.
	 */
	private static Context context = Config.context;
	
	public static void showError() {
		showError(null);
	}
	
	public static void showError(String extraInfo) {
		if (Error.isError()) {
			String msg;
			if (Config.isDebuggable()) 
				msg = Error.getInstance().toString();
			else
				msg = Error.getInstance().getDesc();
			// Appended with no separator; a null extraInfo adds nothing.
			msg += (extraInfo == null ? "" : extraInfo);
			Log.print(msg);
			CustomToast.getInstanceHide()
				.setText(msg)
				.show(Toast.LENGTH_SHORT, null);
			Error.setError(0);
		}
	}
	
	@Override
	public String getErrorDesc(int errorCode) {
		switch (errorCode) {
		case 0:
			return context.getString(R.string.error_successful);
		}
		return context.getString(R.string.error_unknown);
	}

}
