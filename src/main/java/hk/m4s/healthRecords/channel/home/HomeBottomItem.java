/*
 * Plain holder for one bottom grid entry: its index, icon, label, plugin name and web page
 * settings.
 */
package hk.m4s.healthRecords.channel.home;

import android.graphics.Bitmap;

public class HomeBottomItem {
	public int position;
	public Bitmap img;
	public String title;
	public String plugName;
	public String imagename;
	public String webTitle;
	public String webTop;
	public String webBottom;
	public String webUrl;
}
