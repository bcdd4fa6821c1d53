package hk.m4s.healthRecords.channel.repairs;

/**
 * 维修保养的保养周期
 * 
 * @ClassName: RepairCycle
 * 
 */
public class RepairCycle {
	public String name;// 项目名称
	public String state;// 状态0,到期换 1,建议换,2,紧固,3,检查,4,清洗
	public String user_rate;// 用户经验条
}
