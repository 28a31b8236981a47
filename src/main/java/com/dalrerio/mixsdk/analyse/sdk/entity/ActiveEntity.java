/*
 * Plain holder for one activation report: five String fields, each with a getter and setter and no
 * checks, so any field left unset reads as null.
 */
package com.dalrerio.mixsdk.analyse.sdk.entity;

/**
 * An activation report: 激活码、链接、事件类型、用户角色标识id
 */
public class ActiveEntity {

	private String userid;
	private String code;
	private String link;
	private String guid;
	/**
	 * event is a String here, while AnalyseEntity keeps its event as an int code.
	 */
	private String event;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}
}
