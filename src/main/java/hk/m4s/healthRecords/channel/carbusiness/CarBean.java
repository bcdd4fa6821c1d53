/*
 * Plain serializable holder for one list entry: either a category with a display name and a bind
 * flag, or a nested user with a name, head image, phone and key. The adapters in this package read
 * isBind as "1" or "0", read the JSON array for bound users, and walk the nested list of beans for
 * selectable users. So one bean type serves both the outer rows and their children.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CarBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String car_user_head;
	
	private String car_type_name;
	
	private String ischeck;
	
	/**
	 * Read by CarBusinessAdapter as an array of objects carrying username, im_id and tel strings.
	 */
	private JSONArray json;
	
	private String tel;
	
	private String im_key;
	
	private String type;
	
	/**
	 * Must be set before a row is drawn, since both adapters call equals on it and compare it with
	 * "1" (bound) or "0" (unbound).
	 */
	private String isBind;
	
	public String getCar_user_head() {
		return car_user_head;
	}

	public void setCar_user_head(String car_user_head) {
		this.car_user_head = car_user_head;
	}

	public String getCar_type_name() {
		return car_type_name;
	}

	public void setCar_type_name(String car_type_name) {
		this.car_type_name = car_type_name;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public JSONArray getJson() {
		return json;
	}

	public void setJson(JSONArray json) {
		this.json = json;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIm_key() {
		return im_key;
	}

	public void setIm_key(String im_key) {
		this.im_key = im_key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private String car_selectuser;
	
	private String car_id;
	
	private String car_cutstom;
	
	/**
	 * Starts as an empty list, so callers can check its size without a null test unless setList is
	 * given null.
	 */
	private List<CarBean> list=new ArrayList<CarBean>();
	
	public String getCar_selectuser() {
		return car_selectuser;
	}

	public void setCar_selectuser(String car_selectuser) {
		this.car_selectuser = car_selectuser;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getCar_cutstom() {
		return car_cutstom;
	}

	public void setCar_cutstom(String car_cutstom) {
		this.car_cutstom = car_cutstom;
	}

	public List<CarBean> getList() {
		return list;
	}

	public void setList(List<CarBean> list) {
		this.list = list;
	}

	
}
