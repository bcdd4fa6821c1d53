/*
 * Serializable holder for one answer entry, made of seven String fields exposed through plain
 * getters and setters that store whatever they are given, including null. Only an_count and
 * lookNum start at "0"; every other field stays null until its setter is called.
 */
package hk.m4s.healthRecords.channel.carclub;

import java.io.Serializable;

public class AnswerBean implements Serializable
{
  private String an_user_name;
  private String an_title;
  private String an_id;
  private String an_time;
  /**
   * Starts as the text "0", so a bean that is never given a count still returns a printable value
   * rather than null; lookNum below has the same default.
   */
  private String an_count = "0";
  private String logoUrl;
  private String lookNum = "0";

  public String getLookNum()
  {
    return this.lookNum;
  }

  public void setLookNum(String lookNum) {
    this.lookNum = lookNum;
  }

  public String getLogoUrl() {
    return this.logoUrl;
  }

  public void setLogoUrl(String logoUrl) {
    this.logoUrl = logoUrl;
  }

  public String getAn_count() {
    return this.an_count;
  }

  public void setAn_count(String an_count) {
    this.an_count = an_count;
  }

  public String getAn_time() {
    return this.an_time;
  }

  public void setAn_time(String an_time) {
    this.an_time = an_time;
  }

  public String getAn_user_name() {
    return this.an_user_name;
  }

  public void setAn_user_name(String an_user_name) {
    this.an_user_name = an_user_name;
  }

  public String getAn_title() {
    return this.an_title;
  }

  public void setAn_title(String an_title) {
    this.an_title = an_title;
  }

  public String getAn_id() {
    return this.an_id;
  }

  public void setAn_id(String an_id) {
    this.an_id = an_id;
  }
}
