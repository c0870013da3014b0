/*
 * Wraps a view in a title-less, transparent Dialog and records which dialog holds which view in a
 * weak map. Repeated show calls reuse that dialog, and dismiss can find it from any view inside.
 * Entries vanish once the view or dialog is no longer referenced elsewhere. dismiss removes the
 * entry, so the next show builds a fresh dialog.
 */
package com.zalvenor.www.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Shows an inflated view as a popup over the screen and closes it again. The screens wire the
 * view's buttons themselves and call dismiss from their listeners.
 */
public class PopupUtils {

	/**
	 * Weak keys and weak values mean the map itself keeps neither the view nor the dialog alive.
	 */
	private static final WeakHashMap<View, WeakReference<Dialog>> popups = new WeakHashMap<>();

	public static void show(Activity activity, View view) {
		// A finishing activity can't show a dialog, so the call returns without one.
		if (activity == null || view == null || activity.isFinishing()) {
			return;
		}
		WeakReference<Dialog> ref = popups.get(view);
		Dialog dialog = ref != null ? ref.get() : null;
		if (dialog == null) {
			// A view may have only one parent, so it is detached from its old one before becoming
			// the dialog's content.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			popups.put(view, new WeakReference<>(dialog));
		}
		// Showing an already visible dialog again is skipped.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/** Closes the popup that holds the view (the view shown, or any view inside it). */
	public static void dismiss(View view) {
		// Walks up through the parents until it reaches a view in the map, so a button inside the
		// popup closes the whole popup.
		for (View v = view; v != null; ) {
			WeakReference<Dialog> ref = popups.remove(v);
			if (ref != null) {
				Dialog dialog = ref.get();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Stops at the first match, even if that dialog was already collected.
				return;
			}
			ViewParent parent = v.getParent();
			v = parent instanceof View ? (View) parent : null;
		}
	}

	public static void showPopup(Activity activity, View view) { show(activity, view); }
	public static void showView(Activity activity, View view) { show(activity, view); }
	public static void showWindow(Activity activity, View view) { show(activity, view); }

	public static void dismissPopup(View view) { dismiss(view); }
	public static void hidePopup(View view) { dismiss(view); }
	public static void dismissView(View view) { dismiss(view); }
	public static void dismissWindow(View view) { dismiss(view); }
}
