/*
 * Common base for the screens: onCreate stores the activity under five field names, and the
 * keyboard, loading-dialog and window helpers all act on this activity. Subclasses must call
 * super.onCreate before using those fields, which are null until then.
 */
package com.zalvenor.www.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: the screen itself under the names the screens use, the soft keyboard,
 * a loading dialog and the window style.
 */
public class BaseAct extends FragmentActivity {

	protected Activity context;
	protected Activity mContext;
	protected Activity mActivity;
	protected Activity activity;
	protected Activity G;
	protected ListView listView;
	/** Set by another screen to have this one reload when it comes back. */
	public static boolean needRefresh;
	/**
	 * Built by the first showLoading call and reused for the rest of the activity's life.
	 */
	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mContext = this;
		mActivity = this;
		activity = this;
		G = this;
	}

	/** Hides the soft keyboard shown for the view whose window token is given. */
	protected void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Same as hideKeyboard.
	 */
	protected void hideSoftInput(IBinder token) {
		hideKeyboard(token);
	}

	protected void showLoading() {
		if (loading == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在加载，请稍后...");
			// Not cancelable, so the back key does not close it and only hideLoading does.
			dialog.setCancelable(false);
			loading = dialog;
		}
		// Showing a dialog on a finishing activity can fail with a bad window token, so that case
		// is skipped, and a dialog already showing is left as it is.
		if (!loading.isShowing() && !isFinishing()) {
			loading.show();
		}
	}

	protected void hideLoading() {
		// Does nothing if showLoading was never called or if the dialog is already hidden.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/** With translucent true the content is drawn under a see-through status bar. */
	protected void initWindow(boolean translucent) {
		// false adds nothing and does not clear a flag set earlier.
		if (translucent) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
