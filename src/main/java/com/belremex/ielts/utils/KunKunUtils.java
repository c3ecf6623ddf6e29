/*
 * Static helpers used across the screens: default SharedPreferences read and written by value
 * type, text and view styling, permission checks, toasts and dialogs, and a language chooser that
 * saves the chosen code and passes an action back to the calling activity. The preference helpers
 * go through the application context held by KunKunInfo, which must already be set.
 */
package com.belremex.ielts.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.listener.OnDialogControlListener;

public class KunKunUtils {
	/**
	 * LANGUAGES and LANGUAGE_CODES are parallel arrays: picking the item at index i in the dialog
	 * stores LANGUAGE_CODES[i], so French gives "fr".
	 */
	private static final String[] LANGUAGES = { "Vietnamese", "French", "Spanish", "German", "Chinese", "Japanese" };
	private static final String[] LANGUAGE_CODES = { "vi", "fr", "es", "de", "zh", "ja" };

	public static String removeQuotes(String text) {
		// Removes every double quote and keeps null as null.
		return text == null ? null : text.replace("\"", "");
	}

	public static void setTypeFace(Context context, TextView textView) {
		textView.setTypeface(Typeface.SERIF);
	}

	/** Gives the button an oval background of the colour. */
	public static void setColorButtonOval(View button, int color) {
		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(color);
		button.setBackground(oval);
	}

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(KunKunInfo.getInstance().getAppContext());
	}

	/**
	 * Reads a preference of the type of its default: Integer, Long, Boolean or String.
	 */
	public static Object getValuePreference(String key, Object defaultValue) {
		SharedPreferences p = getPreferences();
		// The default's runtime type picks the getter, so a key must be read with a default of the
		// type it was stored with; a null default falls through to getString.
		if (defaultValue instanceof Integer) {
			return p.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return p.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return p.getBoolean(key, (Boolean) defaultValue);
		}
		// Any other default type, such as a Float, fails this String cast with a
		// ClassCastException.
		return p.getString(key, (String) defaultValue);
	}

	public static void putValuePreference(String key, Object value) {
		SharedPreferences.Editor e = getPreferences().edit();
		if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			// A value of any type other than the four fails this cast; a null value stores a null
			// string, which SharedPreferences treats as removing the key.
			e.putString(key, (String) value);
		}
		// apply writes to disk in the background, while the new value can be read from memory at
		// once.
		e.apply();
	}

	/** The first n words of a category title: the section it is listed under. */
	public static String getTitleCategory(String title, int n) {
		// Trimming first keeps leading spaces from making an empty first word; "  Band 7 Speaking
		// Tips" with n = 2 gives "Band 7". A larger n returns every word joined by single spaces,
		// and n <= 0 gives an empty string.
		String[] words = title.trim().split("\\s+");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n && i < words.length; i++) {
			sb.append(i == 0 ? "" : " ").append(words[i]);
		}
		return sb.toString();
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			// Returns false at the first permission that is not granted; an empty list gives true.
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Logs an analytics event; the analytics service itself is not part of this build. */
	public static void logFBAnalytic(Activity activity, String event) {
		KunKunLog.i(KunKunLog.LOG_TAG, "analytics event " + event);
	}

	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Context context, String message, String button) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null).show();
	}

	/**
	 * Asks for the translation language, stores it as "lang_trans", then hands the action back to
	 * the context's onDialogListener.
	 */
	public static void showChooseLangDialog(final Context context, final int action, final int type,
			final Object data) {
		new AlertDialog.Builder(context).setTitle("Translate to")
				.setItems(LANGUAGES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped language in LANGUAGES. The context must
						// implement OnDialogControlListener, or the cast below fails; action, type
						// and data are passed through unchanged.
						putValuePreference("lang_trans", LANGUAGE_CODES[which]);
						((OnDialogControlListener) context).onDialogListener(action, type, data);
					}
				}).show();
	}

	/** Drops the images and backgrounds of a view tree, so their bitmaps can be freed. */
	public static void nullViewDrawablesRecursive(View view) {
		// Children are cleared before the group itself. Every view, group or not, loses its
		// background, and image views also lose their image.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				nullViewDrawablesRecursive(group.getChildAt(i));
			}
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		view.setBackground(null);
	}
}
