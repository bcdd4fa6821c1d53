/*
 * Plain holder for one spent-score row, filled by UserScoreActivity.
 */
package hk.m4s.healthRecords.channel.user;

public class UserScoreConsume {
	public String day;
	public String minute;
	public String score;
	public String content;
}
