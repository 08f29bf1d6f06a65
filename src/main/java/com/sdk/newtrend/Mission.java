/*
 * Plain data holder for one mission record: seven string fields, each with a getter and a setter
 * that read or write it directly, with no checks, conversion or defaults.
 */
package com.sdk.newtrend;

public class Mission {

	/**
	 * The fields are public, so callers may set them directly and skip the setters; each field
	 * stays null until assigned, and its getter returns null until then.
	 */
	public String mission_title;
	public String mission_messenger;
	public String mission_package;
	public String mission_keyword;
	public String mission_id;
	public String mission_type;
	public String bonus;

	public String getMission_id() {
		return mission_id;
	}

	public String getMission_type() {
		return mission_type;
	}

	public void setMission_id(String mission_id) {
		this.mission_id = mission_id;
	}

	public String getMission_title() {
		return mission_title;
	}

	public String getMission_messenger() {
		return mission_messenger;
	}

	public String getMission_package() {
		return mission_package;
	}

	public String getMission_keyword() {
		return mission_keyword;
	}

	public void setMission_type(String mission_type) {
		this.mission_type = mission_type;
	}

	public void setMission_title(String mission_title) {
		this.mission_title = mission_title;
	}

	public void setMission_messenger(String mission_messenger) {
		this.mission_messenger = mission_messenger;
	}

	public void setMission_package(String mission_package) {
		this.mission_package = mission_package;
	}

	public void setMission_keyword(String mission_keyword) {
		this.mission_keyword = mission_keyword;
	}

	public String getBonus() {
		return bonus;
	}

	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
	
	
}
