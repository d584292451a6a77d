/*
 * Serializable bean holding one notice's text fields and an integer level, each read and written
 * through plain accessors, with toString printing every field.
 */
package com.meltavel.ic.models;

import java.io.Serializable;

public class InfoNotice_Model implements Serializable {

	private String title;
	private String time;
	private String department;
	private String message;
	/**
	 * Defaults to 0; this class places no range on the level.
	 */
	private int level;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public String toString() {
		return "InfoNotice_Model [title=" + title + ", time=" + time + ", department=" + department + ", message=" + message + ", level="
				+ level + "]";
	}

}
