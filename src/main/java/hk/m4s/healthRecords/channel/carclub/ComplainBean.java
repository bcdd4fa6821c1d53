/*
 * Serializable holder for one complaint record, made of nine String fields. Each field has a
 * getter and a setter that store or return the value as given, with no checks or conversion. All
 * fields start as null, so callers must expect null for any field that was never set. The image
 * and video fields are plain Strings like the rest. Any parsing of their contents happens outside
 * this class, which only carries the values between the code that fills them and the code that
 * shows them.
 */
package hk.m4s.healthRecords.channel.carclub;

import java.io.Serializable;

public class ComplainBean implements Serializable
{
  private String complain_key;
  private String complain_type;
  private String complain_time;
  private String complain_user;
  private String complain_stae;
  private String connect;
  /**
   * Holds one String; nothing in this class splits or checks it.
   */
  private String imgArry;
  private String videoUrl;
  private String type;

  public String getVideoUrl()
  {
    return this.videoUrl;
  }

  public void setVideoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }

  public String getImgArry() {
    return this.imgArry;
  }

  public void setImgArry(String imgArry) {
    this.imgArry = imgArry;
  }

  public String getConnect() {
    return this.connect;
  }

  public void setConnect(String connect) {
    this.connect = connect;
  }

  public String getComplain_key() {
    return this.complain_key;
  }

  public void setComplain_key(String complain_key) {
    this.complain_key = complain_key;
  }

  public String getComplain_type() {
    return this.complain_type;
  }

  public void setComplain_type(String complain_type) {
    this.complain_type = complain_type;
  }

  public String getComplain_time() {
    return this.complain_time;
  }

  public void setComplain_time(String complain_time) {
    this.complain_time = complain_time;
  }

  public String getComplain_user() {
    return this.complain_user;
  }

  public void setComplain_user(String complain_user) {
    this.complain_user = complain_user;
  }

  public String getComplain_stae() {
    return this.complain_stae;
  }

  public void setComplain_stae(String complain_stae) {
    this.complain_stae = complain_stae;
  }

  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
