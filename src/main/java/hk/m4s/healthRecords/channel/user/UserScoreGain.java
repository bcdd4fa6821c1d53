/*
 * Plain holder for one earned-score row, shown by UserScoreGainAdapter.
 */
package hk.m4s.healthRecords.channel.user;

public class UserScoreGain {
	public String time;
	public String reason;
	public String score;
}
