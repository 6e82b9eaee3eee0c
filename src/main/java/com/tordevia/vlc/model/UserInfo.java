package com.tordevia.vlc.model;

/**
 * A WSU user: the digest user name is loginName@loginDomain, the realm is loginDomain, and the
 * password is kept encrypted (DASASEEncryptUtil).
 */
public class UserInfo {
	private String loginName;
	private String loginDomain;
	private String password;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginDomain() {
		return loginDomain;
	}

	public void setLoginDomain(String loginDomain) {
		this.loginDomain = loginDomain;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
