package hk.m4s.healthRecords.channel.carbusiness;

/**
 * An entry of the car-business menu (ChannelCarBusinessFragment keeps a list of them).
 */
public class CarBusinessBean {
}
