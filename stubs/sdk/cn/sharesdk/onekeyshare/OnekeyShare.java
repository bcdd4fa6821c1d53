// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share panel). No social network is
// reachable here, so show() opens a plain panel (a Dialog titled "分享到") listing the platforms the
// app's customize callback names: QZone, QQ, Wechat, WechatMoments, and a "取消" button. Picking one
// builds that platform's ShareParams from what the caller set, runs the app's
// ShareContentCustomizeCallback on them, prints what would be posted ("SHARE <platform>: ...") and
// reports onComplete(platform, ACTION_SHARE, {}) through the app's PlatformActionListener.
// "取消" or the back key closes the panel and reports onCancel(null, ACTION_SHARE).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	/** ShareSDK's action code for sharing (Platform.ACTION_SHARE). */
	private static final int ACTION_SHARE = 9;
	/** The platforms the panel lists (those the app's customize callback names). */
	static final String[] PLATFORMS = {"QZone", "QQ", "Wechat", "WechatMoments"};

	private String title, titleUrl, url, siteUrl, text, imageUrl, imagePath, comment, site;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		final Dialog panel = new Dialog(context);
		if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= 26) {
			// The real SDK opens its own activity; a panel over the app stands for it.
			panel.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		panel.setTitle("分享到");
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		for (final String name : PLATFORMS) {
			TextView row = new TextView(context);
			row.setText(name);
			row.setPadding(pad, pad, pad, pad);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					panel.setOnCancelListener(null);
					panel.dismiss();
					share(name);
				}
			});
			list.addView(row);
		}
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				panel.cancel();
			}
		});
		list.addView(cancel);
		panel.setContentView(list);
		panel.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onCancel(null, ACTION_SHARE);
				}
			}
		});
		panel.show();
	}

	private void share(final String name) {
		Platform platform = new Platform() {
			@Override
			public String getName() {
				return name;
			}
		};
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setUrl(url);
		params.setSiteUrl(siteUrl);
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setImagePath(imagePath);
		params.setComment(comment);
		params.setSite(site);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		System.out.println("SHARE " + name + ": " + params);
		if (callback != null) {
			callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
