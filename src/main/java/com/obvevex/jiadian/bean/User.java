/*
 * Serializable login user with five fields, of which only id and username have setters here; type,
 * phone and account keep their defaults (0 or null) unless something outside this class sets them.
 */
package com.obvevex.jiadian.bean;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int type;
	private String phone;
	private String username;
	private String account;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getPhone() {
		return phone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccount() {
		return account;
	}
}
