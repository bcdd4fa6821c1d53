/*
 * Holds one used-car listing as plain strings, with a getter and setter for each field and no
 * checks. Every value stays null until its setter is called. UsedItemAdapter reads logo,
 * used_time, used_names, used_desc, used_kilo and used_money through their getters to fill a list
 * row. Values are stored as given, so mileage and price stay text and are shown without
 * conversion.
 */
package hk.m4s.healthRecords.channel.usedcar;

public class UsedItemBeen {
    private String car_type;
    private String car_style;
private String buy_time_km;
private String car_price;
private String disp;
    private String logo;
    private String used_time;
    private String web_url;
    private String tel;
    private String used_names;
    private String used_desc;
    /**
     * The adapter shows this value before a kilometre suffix, so any unit already in the string
     * would appear twice.
     */
    private String used_kilo;
    /**
     * The adapter appends a yuan suffix to this value when showing it.
     */
    private String used_money;
private String usedcar_id;

    public String getUsedcar_id() {
        return usedcar_id;
    }

    public void setUsedcar_id(String usedcar_id) {
        this.usedcar_id = usedcar_id;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getCar_style() {
        return car_style;
    }

    public void setCar_style(String car_style) {
        this.car_style = car_style;
    }

    public String getBuy_time_km() {
        return buy_time_km;
    }

    public void setBuy_time_km(String buy_time_km) {
        this.buy_time_km = buy_time_km;
    }

    public String getCar_price() {
        return car_price;
    }

    public void setCar_price(String car_price) {
        this.car_price = car_price;
    }

    public String getDisp() {
        return disp;
    }

    public void setDisp(String disp) {
        this.disp = disp;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUsed_time() {
        return used_time;
    }

    public void setUsed_time(String used_time) {
        this.used_time = used_time;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUsed_names() {
        return used_names;
    }

    public void setUsed_names(String used_names) {
        this.used_names = used_names;
    }

    public String getUsed_desc() {
        return used_desc;
    }

    public void setUsed_desc(String used_desc) {
        this.used_desc = used_desc;
    }

    public String getUsed_kilo() {
        return used_kilo;
    }

    public void setUsed_kilo(String used_kilo) {
        this.used_kilo = used_kilo;
    }

    public String getUsed_money() {
        return used_money;
    }

    public void setUsed_money(String used_money) {
        this.used_money = used_money;
    }
}
