/*
 * Plain data holder for one purchase record, all fields public.
 */
package hk.m4s.healthRecords.channel.product;

public class UserBuyRecord {
 		public String name;
 		public String time;
 		public String imgUrl;
 		public int isGet;
 		public String id;
}
