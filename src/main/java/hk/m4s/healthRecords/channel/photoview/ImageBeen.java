/*
 * Plain holder for one image's id, URL and info text.
 */
package hk.m4s.healthRecords.channel.photoview;

public class ImageBeen {

	public String image_id;

	public String image_url;
	
	public String info;
	
}
