/*
 * Chat contact built on the Easemob EMContact, holding a username, nickname and avatar plus other
 * display fields such as unread count, phone and ranking details. Identity rests on username
 * alone: equals and hashCode both use it, so two Users with the same username count as one in sets
 * and maps whatever their other fields hold. SelectUserActivity fills username, nick and avatar
 * before saving lists of these through UserDao.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import com.easemob.chat.EMContact;

public class User extends EMContact {
	private String header;
	private String avatar;
	private String nick;
	private String customuser;

	private String ranking_id;
	private String ranking_name;
	private String ranking_logo;
	private String ranking_brand;
	private String ranking_lv;
	private String ranking_num;
	private String ranking_job;
	private String ranking_address;
	private String ranking_type;
	private String ranking_km;
	public String getRanking_km() {
		return ranking_km;
	}

	public void setRanking_km(String ranking_km) {
		this.ranking_km = ranking_km;
	}

	private String client_Key; 
	/**
	 * Stays 0 until set.
	 */
	private int unreadMsgCount; 
	private String tel;
	private String username;

	public User() {
	}

	/**
	 * Starts as "0"; the constant is a compile-time value, so it applies even though it is
	 * declared below.
	 */
	private String isSelect = DEFAULT_IS_SELECT;

	private static final String DEFAULT_IS_SELECT = "0";

	/**
	 * Sets only username; every other field stays null and isSelect stays "0".
	 */
	public User(String name) {
		this.username = name;
	}

	/**
	 * Returns false for null or any non-User; otherwise compares usernames, so this object's
	 * username must be set before comparing.
	 */
	public boolean equals(Object o) {
		return o == null ? false : o instanceof User ? getUsername().equals(
				((User) o).getUsername()) : false;
	}

	/**
	 * Scales the username hash: username "a" has hash 97, giving 1649. Equal usernames always give
	 * equal results, which matches equals.
	 */
	public int hashCode() {
		return getUsername().hashCode() * 17;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getClient_Key() {
		return this.client_Key;
	}

	public void setClient_Key(String key) {
		this.client_Key = key;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCustomuser() {
		return customuser;
	}

	public void setCustomuser(String customuser) {
		this.customuser = customuser;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	public String getUsername() {
		return this.username;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Shows nick when it is set, else username; an empty nick is still returned.
	 */
	public String toString() {
		return this.nick == null ? this.username : this.nick;
	}

	public String getRanking_id() {
		return ranking_id;
	}

	public void setRanking_id(String ranking_id) {
		this.ranking_id = ranking_id;
	}

	public String getRanking_name() {
		return ranking_name;
	}

	public void setRanking_name(String ranking_name) {
		this.ranking_name = ranking_name;
	}

	public String getRanking_logo() {
		return ranking_logo;
	}

	public void setRanking_logo(String ranking_logo) {
		this.ranking_logo = ranking_logo;
	}

	public String getRanking_brand() {
		return ranking_brand;
	}

	public void setRanking_brand(String ranking_brand) {
		this.ranking_brand = ranking_brand;
	}

	public String getRanking_lv() {
		return ranking_lv;
	}

	public void setRanking_lv(String ranking_lv) {
		this.ranking_lv = ranking_lv;
	}

	public String getRanking_num() {
		return ranking_num;
	}

	public void setRanking_num(String ranking_num) {
		this.ranking_num = ranking_num;
	}

	public String getRanking_job() {
		return ranking_job;
	}

	public void setRanking_job(String ranking_job) {
		this.ranking_job = ranking_job;
	}

	public String getRanking_address() {
		return ranking_address;
	}

	public void setRanking_address(String ranking_address) {
		this.ranking_address = ranking_address;
	}

	public String getRanking_type() {
		return ranking_type;
	}

	public void setRanking_type(String ranking_type) {
		this.ranking_type = ranking_type;
	}
}
