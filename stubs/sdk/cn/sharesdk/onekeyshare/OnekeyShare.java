// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share panel). It keeps what the
// caller sets; show() finds no share platform installed here (no WeChat, QQ, ...), so it shows no
// panel and reports that through the callback: onError(null, ACTION_SHARE, "没有可用的分享平台").
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	/** ShareSDK's action code for sharing (Platform.ACTION_SHARE). */
	private static final int ACTION_SHARE = 9;

	private boolean disableSSO;
	private Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setSiteUrl(String siteUrl) {
		params.setSiteUrl(siteUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setComment(String comment) {
		params.setComment(comment);
	}

	public void setSite(String site) {
		params.setSite(site);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		// No platform to list or pick, so the customize callback is never asked either.
		if (callback != null) {
			callback.onError(null, ACTION_SHARE, new NoPlatformException());
		}
	}

	private static class NoPlatformException extends Exception {
		NoPlatformException() {
			super("没有可用的分享平台");
		}

		@Override
		public String toString() {
			return getMessage();
		}
	}
}
