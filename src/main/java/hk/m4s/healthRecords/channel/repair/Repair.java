/*
 * Holds a repair record's id, time and km as public strings.
 */
package hk.m4s.healthRecords.channel.repair;

public class Repair {
    public String id;
    public String time;
    public String km;
}
