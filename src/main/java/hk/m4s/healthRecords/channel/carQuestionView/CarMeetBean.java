/*
 * Holds one record of string-valued properties behind plain setter and getter pairs, with only the
 * default constructor and no logic linking one field to another. Each setter stores its argument
 * unchanged and each getter returns the stored reference, so callers fill an instance field by
 * field and read it back in any order. The class implements Serializable, so instances can be
 * written and restored through Java object serialization.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class structure;
 * adding, removing or retyping a field changes that value and makes instances serialized before
 * the change fail to deserialize.
 */
public class CarMeetBean implements Serializable {

    /**
     * Every field is a String that starts as null and stays null until its setter runs; no value
     * is parsed, trimmed or checked, so any text, including an empty string, is kept exactly as
     * the caller passed it.
     */
    private String userKey;
    private String carUserInfoKey;
    private String tech_user;
    private String tech_company;
    private String tech_lv;
    private String tech_id;
    private String tech_owner;
    private String tech_type;
    private String tech_work;
    private String tech_pro;
    private String tech_time;
    private String urls;
    private String tech_logo;
    /**
     * isTop and is_top are two separate fields with their own accessors; setting one leaves the
     * other unchanged, so code that reads one of them must set that same one.
     */
    private String isTop;
    private String tech_title;
    private String tech_brand;
    private String istalk;
    private String moneys;
    private String select_brand;
    private String is_top;
    private String pennum;
    private String browse_num;
    private String isGood;
    private String carnum;
    private String reply_num;

    /**
     * Setters accept null and overwrite any earlier value; only the String reference is stored,
     * and because String is immutable the caller cannot later change the stored text through it.
     */
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setCarUserInfoKey(String carUserInfoKey) {
        this.carUserInfoKey = carUserInfoKey;
    }

    public void setTech_user(String tech_user) {
        this.tech_user = tech_user;
    }

    public void setTech_company(String tech_company) {
        this.tech_company = tech_company;
    }

    public void setTech_lv(String tech_lv) {
        this.tech_lv = tech_lv;
    }

    public void setTech_id(String tech_id) {
        this.tech_id = tech_id;
    }

    public void setTech_owner(String tech_owner) {
        this.tech_owner = tech_owner;
    }

    public void setTech_type(String tech_type) {
        this.tech_type = tech_type;
    }

    public void setTech_work(String tech_work) {
        this.tech_work = tech_work;
    }

    public void setTech_pro(String tech_pro) {
        this.tech_pro = tech_pro;
    }

    public void setTech_time(String tech_time) {
        this.tech_time = tech_time;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public void setTech_logo(String tech_logo) {
        this.tech_logo = tech_logo;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public void setTech_title(String tech_title) {
        this.tech_title = tech_title;
    }

    public void setTech_brand(String tech_brand) {
        this.tech_brand = tech_brand;
    }

    public void setIstalk(String istalk) {
        this.istalk = istalk;
    }

    public void setMoneys(String moneys) {
        this.moneys = moneys;
    }

    public void setSelect_brand(String select_brand) {
        this.select_brand = select_brand;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public void setPennum(String pennum) {
        this.pennum = pennum;
    }

    public void setBrowse_num(String browse_num) {
        this.browse_num = browse_num;
    }

    public void setIsGood(String isGood) {
        this.isGood = isGood;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public void setReply_num(String reply_num) {
        this.reply_num = reply_num;
    }

    /**
     * Under the JavaBeans naming rules, property names come from these getters: getTech_user
     * yields tech_user, getIsTop yields isTop and getIs_top yields is_top, so renaming a getter or
     * setter renames the property that introspection-based tools see.
     */
    public String getUserKey() {
        return userKey;
    }

    public String getCarUserInfoKey() {
        return carUserInfoKey;
    }

    public String getTech_user() {
        return tech_user;
    }

    public String getTech_company() {
        return tech_company;
    }

    public String getTech_lv() {
        return tech_lv;
    }

    public String getTech_id() {
        return tech_id;
    }

    public String getTech_owner() {
        return tech_owner;
    }

    public String getTech_type() {
        return tech_type;
    }

    public String getTech_work() {
        return tech_work;
    }

    public String getTech_pro() {
        return tech_pro;
    }

    public String getTech_time() {
        return tech_time;
    }

    public String getUrls() {
        return urls;
    }

    public String getTech_logo() {
        return tech_logo;
    }

    public String getIsTop() {
        return isTop;
    }

    public String getTech_title() {
        return tech_title;
    }

    public String getTech_brand() {
        return tech_brand;
    }

    public String getIstalk() {
        return istalk;
    }

    public String getMoneys() {
        return moneys;
    }

    public String getSelect_brand() {
        return select_brand;
    }

    public String getIs_top() {
        return is_top;
    }

    public String getPennum() {
        return pennum;
    }

    public String getBrowse_num() {
        return browse_num;
    }

    public String getIsGood() {
        return isGood;
    }

    public String getCarnum() {
        return carnum;
    }

    public String getReply_num() {
        return reply_num;
    }
}
