/*
 * Mutable car entry; RepairActivity fills id, name, car_type_id and sets checked.
 */
package hk.m4s.healthRecords.channel.repairs;

public class RepairCar {
    public String id;
    public String name;
    public boolean checked;
    public String car_type;
    public String buy_time;
    public String car_type_id;
}
