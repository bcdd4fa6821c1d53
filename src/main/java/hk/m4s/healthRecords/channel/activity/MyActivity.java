/*
 * Plain data holder for one activity list entry parsed from the server response.
 */
package hk.m4s.healthRecords.channel.activity;

public class MyActivity {
	public String id;
	public String type;
	public String title;
	public String time;
	public String count;
	public String imgUrl;
	public String url;
	public String buttons;
	public boolean isJoin;
}
