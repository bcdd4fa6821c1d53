/*
 * One side-menu entry: its id matches shops' menu_id, and it carries an image value.
 */
package hk.m4s.healthRecords.plugin.differentstore;

public class StoreMenu {
	public String menu_id;
	public String menu_img;
}
