/*
 * Mutable data holder for one alert message as received: header fields plus a list of Info
 * entries, each carrying its resources. Every property is a plain getter and setter with no
 * checks, so any field may be null. CAPMessageWithResource builds its stored, serializable copy
 * from these getters.
 */
package ru.pelronex.cap.web.service;

import java.util.List;

public class CAPMessage {
	private Long messageId;
	private String senderId;
	private String messageStatus;
	private String messageType;
	private String scope;
	/**
	 * The setter keeps the caller's list itself rather than a copy; a null list is allowed, and
	 * the stored copy turns it into an empty one.
	 */
	private List<Info> infos;
	private String code;
	private String sentDate;
	/**
	 * May be null here; the stored copy reports 0 instead, as the tests check.
	 */
	private Long refMessageId;
	private Long incidentRefId;
	private String source;

	public Long getMessageId() {
		return messageId;
	}
	public void setMessageId(Long value) {
		messageId = value;
	}
	public String getSenderId() {
		return senderId;
	}
	public void setSenderId(String value) {
		senderId = value;
	}
	public String getMessageStatus() {
		return messageStatus;
	}
	public void setMessageStatus(String value) {
		messageStatus = value;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String value) {
		messageType = value;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String value) {
		scope = value;
	}
	public List<Info> getInfos() {
		return infos;
	}
	public void setInfos(List<Info> value) {
		infos = value;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String value) {
		code = value;
	}
	public String getSentDate() {
		return sentDate;
	}
	public void setSentDate(String value) {
		sentDate = value;
	}
	public Long getRefMessageId() {
		return refMessageId;
	}
	public void setRefMessageId(Long value) {
		refMessageId = value;
	}
	public Long getIncidentRefId() {
		return incidentRefId;
	}
	public void setIncidentRefId(Long value) {
		incidentRefId = value;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String value) {
		source = value;
	}
}
