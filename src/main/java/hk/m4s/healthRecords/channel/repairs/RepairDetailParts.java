package hk.m4s.healthRecords.channel.repairs;

/**
 * 维修保养零部件
 * 
 * @ClassName: RepairDetailParts
 * 
 */
public class RepairDetailParts {
	public String name;// 配件名字
	public String count;// 配件数量

}
