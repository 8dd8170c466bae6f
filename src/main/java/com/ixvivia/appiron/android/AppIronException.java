/*
 * Checked exception carrying a numeric error code and detail text, plus a static string decoder
 * used across the library.
 */
package com.ixvivia.appiron.android;

import unnamed.AuthSession;

public class AppIronException extends Exception {
	private int errorCode;
	private String message;

	public AppIronException(int errorCode, String detailMessage) {
		super();
		this.errorCode = errorCode;
		this.message = detailMessage;
	}

	/**
	 * Walks from the last character back, XORing with 0x5d and 0x44 in turn. For length 3, indexes
	 * 2 and 0 use 0x5d and index 1 uses 0x44.
	 */
	public static String decryptString(Object input) {
		String i = (String)input;
		char[] ch = new char[i.length()];
		
		// walks backwards, alternating the XOR key per character
		for (int n = i.length()-1; n >= 0; ) {
			ch[n] = (char)(i.charAt(n--) ^ 0x5d);
			if (n < 0) {
				break; 
			}
			ch[n] = (char)(i.charAt(n--) ^ 0x44);
		}
		
		return new String(ch);
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getDetail(){
		return message;
	}

	@Override
	public String getMessage() {
		return String.format(AuthSession.decryptString(""), errorCode, message);
	}

}
