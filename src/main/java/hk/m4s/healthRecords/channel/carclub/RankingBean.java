/*
 * Data holder for one ranking entry, with nine private String fields, each read and written
 * through its own getter and setter. Nothing is validated or converted, so number-like values such
 * as the rank stay text, and any field never set stays null.
 */
package hk.m4s.healthRecords.channel.carclub;

/**
 * @Description 功能描述：排行榜实体类
 */

public class RankingBean {

    private String ranking_logo;//技师头像
    private String ranking_id;//技师id
    private String ranking_name;//技师名字
    private String ranking_lv;//技师级别
    /**
     * Kept as text; a reader that needs a number must parse it and handle null or non-numeric
     * values.
     */
    private String ranking_num;//排名
    private String ranking_brand;//所属品牌
    private String ranking_job;//所属职位
    private String ranking_address;//所属地区
    private String ranking_type;//技师类型

    public String getRanking_type() {
        return ranking_type;
    }

    public void setRanking_type(String ranking_type) {
        this.ranking_type = ranking_type;
    }


    public String getRanking_logo() {
        return ranking_logo;
    }

    public void setRanking_logo(String ranking_logo) {
        this.ranking_logo = ranking_logo;
    }

    public String getRanking_job() {
        return ranking_job;
    }

    public void setRanking_job(String ranking_job) {
        this.ranking_job = ranking_job;
    }

    public String getRanking_brand() {
        return ranking_brand;
    }

    public void setRanking_brand(String ranking_brand) {
        this.ranking_brand = ranking_brand;
    }

    public String getRanking_num() {
        return ranking_num;
    }

    public void setRanking_num(String ranking_num) {
        this.ranking_num = ranking_num;
    }

    public String getRanking_address() {
        return ranking_address;
    }

    public void setRanking_address(String ranking_address) {
        this.ranking_address = ranking_address;
    }

    public String getRanking_lv() {
        return ranking_lv;
    }

    public void setRanking_lv(String ranking_lv) {
        this.ranking_lv = ranking_lv;
    }

    public String getRanking_name() {
        return ranking_name;
    }

    public void setRanking_name(String ranking_name) {
        this.ranking_name = ranking_name;
    }

    public String getRanking_id() {
        return ranking_id;
    }

    public void setRanking_id(String ranking_id) {
        this.ranking_id = ranking_id;
    }
}
