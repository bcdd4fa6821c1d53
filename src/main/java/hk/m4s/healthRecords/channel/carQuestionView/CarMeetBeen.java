/*
 * Carries six string values through setter and getter pairs, each setter storing its argument
 * unchanged and each getter returning it, null until set.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

/**
 * Unlike CarMeetBean, this class does not implement Serializable, so writing an instance with Java
 * object serialization throws NotSerializableException.
 */
public class CarMeetBeen  {

    private String logo;
    private String isState;
    private String members;
    private String questions;
    private String keyCode;
    private String name;



    /**
     * Setters take null or any text without checks and replace the earlier value.
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setIsState(String isState) {
        this.isState = isState;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getLogo() {
        return logo;
    }

    public String getIsState() {
        return isState;
    }

    public String getMembers() {
        return members;
    }

    public String getQuestions() {
        return questions;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public String getName() {
        return name;
    }


}
