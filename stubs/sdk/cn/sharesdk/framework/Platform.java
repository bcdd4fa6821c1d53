// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a share target such as "Wechat" or "QQ").
// The share panel (OnekeyShare) makes one for the platform picked; ShareParams prints what would be posted.
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	/** What is shared on one platform. */
	public static class ShareParams {
		private String title;
		private String text;
		private String imagePath;
		private String imageUrl;
		private String titleUrl;
		private String url;
		private String siteUrl;
		private String site;
		private String comment;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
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

		public void setSite(String site) {
			this.site = site;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		@Override
		public String toString() {
			return "title=" + title + ", text=" + text + ", url=" + url + ", titleUrl=" + titleUrl
					+ ", siteUrl=" + siteUrl + ", site=" + site + ", imageUrl=" + imageUrl
					+ ", imagePath=" + imagePath + ", comment=" + comment + ", shareType=" + shareType;
		}
	}
}
