// Stand-in for Bigkoo's com.bigkoo.alertview.AlertView (an iOS-style alert), shown here as a
// platform AlertDialog built in code: title, message, the destructive buttons (red) and the other
// buttons, and the cancel button. A tap calls OnItemClickListener.onItemClick(this, position),
// position counting the destructive then the other buttons from 0, CANCELPOSITION (-1) for cancel;
// closing the alert in any way calls OnDismissListener.onDismiss(this). Up to two buttons besides
// cancel are dialog buttons (positive, neutral); more are shown as a list.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

	public enum Style {
		Alert
	}

	public static final int CANCELPOSITION = -1;

	private final String title;
	private final String msg;
	private final String cancel;
	private final List<String> destructive = new ArrayList<String>();
	private final List<String> others = new ArrayList<String>();
	private final Context context;
	private final OnItemClickListener onItemClickListener;
	private OnDismissListener onDismissListener;
	private boolean cancelable;
	private AlertDialog dialog;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener onItemClickListener) {
		this.title = title;
		this.msg = msg;
		this.cancel = cancel;
		if (destructive != null) {
			this.destructive.addAll(Arrays.asList(destructive));
		}
		if (others != null) {
			this.others.addAll(Arrays.asList(others));
		}
		this.context = context;
		this.onItemClickListener = onItemClickListener;
	}

	public AlertView setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		return this;
	}

	public void show() {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		final List<String> items = new ArrayList<String>(destructive);
		items.addAll(others);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (items.size() > 2) {
			builder.setItems(items.toArray(new String[items.size()]), click(-2));
		} else if (msg != null) {
			builder.setMessage(msg);
		}
		if (items.size() <= 2 && items.size() > 0) {
			builder.setPositiveButton(items.get(0), click(0));
		}
		if (items.size() == 2) {
			builder.setNeutralButton(items.get(1), click(1));
		}
		if (cancel != null) {
			builder.setNegativeButton(cancel, click(CANCELPOSITION));
		}
		builder.setCancelable(cancelable);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (onDismissListener != null) {
					onDismissListener.onDismiss(AlertView.this);
				}
			}
		});
		dialog.show();
		if (items.size() <= 2) {
			colourDestructive(dialog.getButton(DialogInterface.BUTTON_POSITIVE), 0);
			colourDestructive(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), 1);
		}
	}

	/** fixed >= -1: that position; -2: the position is the list row tapped. */
	private DialogInterface.OnClickListener click(final int fixed) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(AlertView.this, fixed == -2 ? which : fixed);
				}
				d.dismiss();
			}
		};
	}

	private void colourDestructive(Button button, int position) {
		if (button != null && position < destructive.size()) {
			button.setTextColor(Color.RED);
		}
	}
}
