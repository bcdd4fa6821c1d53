/*
 * Mutable data holder for one list entry with eight String properties: logo, keyCode, nickName,
 * car_brand, title, times, zanNum and replayNum. It has only getters and setters and no logic.
 * Every value, including count-like ones, is stored as a String, so callers must parse any numbers
 * themselves.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

public class CarBean {
    /**
     * All fields start null until a setter is called.
     */
    private String logo;
    private String  keyCode;
    private String nickName;
    private String car_brand;
    private String title;
    private String times;
    /**
     * zanNum and replayNum are Strings, not numbers; they are returned exactly as set.
     */
    private String zanNum;
    private String replayNum;
    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getKeyCode() {
        return keyCode;
    }
    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getCar_brand() {
        return car_brand;
    }
    public void setCar_brand(String car_brand) {
        this.car_brand = car_brand;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTimes() {
        return times;
    }
    public void setTimes(String times) {
        this.times = times;
    }
    public String getZanNum() {
        return zanNum;
    }
    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }
    public String getReplayNum() {
        return replayNum;
    }
    public void setReplayNum(String replayNum) {
        this.replayNum = replayNum;
    }
    
}
