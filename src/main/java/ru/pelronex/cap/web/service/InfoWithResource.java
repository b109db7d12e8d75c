package ru.pelronex.cap.web.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoWithResource implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Resource> resources;

	/**
	 * A null resource list gives an empty list, as CAPMessageWithResource does for infos.
	 */
	public InfoWithResource(Info info) {
		resources = info.getResources() != null ? new ArrayList<>(info.getResources()) : new ArrayList<>();
	}

	public List<Resource> getResources() {
		return resources;
	}
}
