/*
 * Holds one parsed car brand with its index letter, logo and flattened series list.
 */
package hk.m4s.healthRecords.channel.user;

import java.util.ArrayList;

public class UserCarType1 {
	public String id;
	public String abc;
	public String name;
	public String logo;
	public ArrayList<UserCarType2> cb;
}
