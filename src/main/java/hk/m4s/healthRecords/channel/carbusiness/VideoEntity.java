/*
 * Plain data holder for one video's id, title, path, duration and size.
 */
package hk.m4s.healthRecords.channel.carbusiness;

public class VideoEntity {
    public int ID;
    public String title;
    public String filePath;
    public int duration;
    public int size;
}
