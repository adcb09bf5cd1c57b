/*
 * Keeps two cookie strings in static fields shared by the whole process, each with a static getter
 * and setter; both hold an empty string until set.
 */
package com.syvafen.lhyz.logic.global;

public class SecodeCookie {
	/**
	 * Public, so direct assignment works as well as setSecodeCookie.
	 */
	public static String secodeCookie = "";
	public static String secureCookie = "";

	public static String getSecodeCookie() {
		return secodeCookie;
	}

	public static void setSecodeCookie(String secodeCookie) {
		SecodeCookie.secodeCookie = secodeCookie;
	}

	public static String getSecureCookie() {
		return secureCookie;
	}

	public static void setSecureCookie(String secureCookie) {
		SecodeCookie.secureCookie = secureCookie;
	}

}
