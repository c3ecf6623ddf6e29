/*
 * Builds a focusable PopupWindow around one LinearLayout. Each addActionItem call appends a row
 * whose click reports the item's position and action id and then dismisses the popup. The dismiss
 * listener fires on every dismissal, whether from a row click or a touch outside the popup. Rows
 * go straight into the shared root, so items added after show also appear.
 */
package com.belremex.ielts.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup menu shown below an anchor view, one row (icon and title) per action item.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout root;
	private final PopupWindow popup;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/**
	 * @param orientation as LinearLayout's: 0 horizontal, 1 vertical
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		root = new LinearLayout(context);
		// Any value other than HORIZONTAL (0) falls back to vertical; e.g. 5 gives a vertical
		// menu.
		root.setOrientation(orientation == LinearLayout.HORIZONTAL ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(ActionItem item) {
		// pos is taken before the add, so the first item gets 0 and pos always equals the item's
		// index in items.
		final int pos = items.size();
		items.add(item);
		root.addView(createRow(item, pos));
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	private View createRow(final ActionItem item, final int pos) {
		int pad = dp(8);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Horizontal padding is twice the vertical: 16dp against 8dp.
		row.setPadding(pad * 2, pad, pad * 2, pad);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(item.getIcon());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(24), dp(24));
		lp.rightMargin = pad;
		row.addView(icon, lp);
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTextColor(Color.BLACK);
		title.setTextSize(16);
		row.addView(title);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The item listener runs before dismiss, so its handler sees the popup still
					// open, and the dismiss listener fires after it.
					itemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				popup.dismiss();
			}
		});
		return row;
	}

	private int dp(int value) {
		// Rounds dp to the nearest pixel; e.g. 8dp at density 1.33 is 10.64, plus 0.5 is 11.14,
		// truncated to 11.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
