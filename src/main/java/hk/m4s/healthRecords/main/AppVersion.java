/*
 * Plain holder for an app version's name, number, description and URL.
 */
package hk.m4s.healthRecords.main;

public class AppVersion {
	public String name;
	public int code;
	public String des;
	public String url;
}
