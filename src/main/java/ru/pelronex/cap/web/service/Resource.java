/*
 * Serializable bean carrying a resource's description, MIME type, size, uri, derefUri and digest,
 * each read and written through plain getters and setters without checks.
 */
package ru.pelronex.cap.web.service;

import java.io.Serializable;

public class Resource implements Serializable {
	/**
	 * Fixed serialization version; if the fields change and this stays the same, older serialized
	 * instances may not deserialize correctly.
	 */
	private static final long serialVersionUID = 1L;
	private String resourceDesc;
	private String mimeType;
	/**
	 * Boxed Long, so size stays null until set.
	 */
	private Long size;
	private String uri;
	private String derefUri;
	private String digest;
	
	public String getResourceDesc() {
		return resourceDesc;
	}
	public void setResourceDesc(String value) {
		resourceDesc = value;
	}
	public String getMimeType() {
		return mimeType;
	}
	public void setMimeType(String value) {
		mimeType = value;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long value) {
		size = value;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String value) {
		uri = value;
	}
	public String getDerefUri() {
		return derefUri;
	}
	public void setDerefUri(String value) {
		derefUri = value;
	}
	public String getDigest() {
		return digest;
	}
	public void setDigest(String value) {
		digest = value;
	}
	
	
}
