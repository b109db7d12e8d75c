/*
 * Bean for one info entry; its resource list may stay null.
 */
package ru.pelronex.cap.web.service;

import java.util.List;

public class Info {
	private List<Resource> resources;

	public List<Resource> getResources() {
		return resources;
	}
	public void setResources(List<Resource> value) {
		resources = value;
	}
}
