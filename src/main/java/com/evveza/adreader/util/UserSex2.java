/*
 * Preference values named "unknown", "boy" and "girl", matching the strings the preference screen
 * uses.
 */
package com.evveza.adreader.util;

public enum UserSex2 {
	/**
	 * 未知，boy：男，girl：女
	 */
	UNKNOWN("unknown"),
	BOY("boy"),
	GIRL("girl");

	private String name;

	UserSex2(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
