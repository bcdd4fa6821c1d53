/*
 * Holds the data of one service or repair order record. All of its fields are private Strings,
 * each with a getter and setter that store and return the value unchanged, with no checks or
 * conversion.
 */
package hk.m4s.healthRecords.channel.repairs;

public class RepairBeen {
    private String reserveTime;//4sTime
    private String company_name;
    private String repairItem;//维修项目
    private String service_name;
    private String subtime;
    private String remark;
    private String order_id;
    private String times;//第几次维护保养
    /**
     * Counts and distances such as times and kilo are kept as text, so code that does arithmetic
     * on them has to parse them first.
     */
    private String kilo;
    private String desc;
    private String states;//订单状态
    /**
     * The accessors keep the field names as written, underscores included, in names such as
     * getCompany_name.
     */
    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getRepairItem() {
        return repairItem;
    }

    public void setRepairItem(String repairItem) {
        this.repairItem = repairItem;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getSubtime() {
        return subtime;
    }

    public void setSubtime(String subtime) {
        this.subtime = subtime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getKilo() {
        return kilo;
    }

    public void setKilo(String kilo) {
        this.kilo = kilo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStates() {
        return states;
    }

    public void setStates(String states) {
        this.states = states;
    }
}
