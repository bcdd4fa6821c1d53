package hk.m4s.healthRecords.channel.repairs;

/**
 * 类名：保养对象 文件名：Repair.java 功能：实现保养对象的包装类
 */

public class Repair {
    public String id; //保养id
    public String km;    //保养公里数
    public String time;    //保养时间
    public String commentNum; //评论数
    public String complainNum; //投诉数
}
