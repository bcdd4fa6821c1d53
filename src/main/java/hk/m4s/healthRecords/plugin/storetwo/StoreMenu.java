/*
 * Holds a menu id and its image path as public strings.
 */
package hk.m4s.healthRecords.plugin.storetwo;

public class StoreMenu {
	public String menu_id;
	public String menu_img;
}
