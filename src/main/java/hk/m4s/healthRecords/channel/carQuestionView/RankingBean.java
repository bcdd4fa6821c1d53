/*
 * Plain holder for one ranking entry: nine String fields, each with a getter and a setter. No
 * conversion or checks are done, so values such as ranking_num and ranking_lv stay strings and
 * must be parsed before any numeric comparison.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

public class RankingBean{
	private String ranking_address;
	private String ranking_brand;
	private String ranking_id;
	private String ranking_job;
	private String ranking_logo;
	private String ranking_lv;
	private String ranking_name;
	private String ranking_num;
	private String ranking_type;

	public String getRanking_address() {
		return ranking_address;
	}

	public String getRanking_brand() {
		return ranking_brand;
	}

	public String getRanking_id() {
		return ranking_id;
	}

	public String getRanking_job() {
		return ranking_job;
	}

	public String getRanking_logo() {
		return ranking_logo;
	}

	public String getRanking_lv() {
		return ranking_lv;
	}

	public String getRanking_name() {
		return ranking_name;
	}

	public String getRanking_num() {
		return ranking_num;
	}

	public String getRanking_type() {
		return ranking_type;
	}

	/**
	 * Every setter stores the value as given, null included, without trimming or validation.
	 */
	public void setRanking_address(String ranking_address) {
		this.ranking_address = ranking_address;
	}

	public void setRanking_brand(String ranking_brand) {
		this.ranking_brand = ranking_brand;
	}

	public void setRanking_id(String ranking_id) {
		this.ranking_id = ranking_id;
	}

	public void setRanking_job(String ranking_job) {
		this.ranking_job = ranking_job;
	}

	public void setRanking_logo(String ranking_logo) {
		this.ranking_logo = ranking_logo;
	}

	public void setRanking_lv(String ranking_lv) {
		this.ranking_lv = ranking_lv;
	}

	public void setRanking_name(String ranking_name) {
		this.ranking_name = ranking_name;
	}

	public void setRanking_num(String ranking_num) {
		this.ranking_num = ranking_num;
	}

	public void setRanking_type(String ranking_type) {
		this.ranking_type = ranking_type;
	}

	
}
