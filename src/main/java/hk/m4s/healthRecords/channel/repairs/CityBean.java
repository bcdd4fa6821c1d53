package hk.m4s.healthRecords.channel.repairs;

/**
 * 城市（省份下的城市列表项）
 */
public class CityBean {
}
