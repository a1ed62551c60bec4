/*
 * Serializable holder for one region filled by AreaParser. id and level are always present there
 * because that parser reads them with getString and getInt, while upId and name default to an
 * empty string.
 */
package com.obvevex.jiadian.model.pcenter.bean;

import java.io.Serializable;

/**
 * 省 (level 1)、市 (2)、区县 (3)
 */
public class Area implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String upId;
	private String name;
	private int level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUpId() {
		return upId;
	}

	public void setUpId(String upId) {
		this.upId = upId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
