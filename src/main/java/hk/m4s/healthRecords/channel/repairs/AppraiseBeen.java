package hk.m4s.healthRecords.channel.repairs;

/**
 * 服务评价项
 */
public class AppraiseBeen {
}
