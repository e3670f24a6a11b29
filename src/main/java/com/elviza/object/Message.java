/*
 * Holds one listed message as number, text and date strings, built by Account.done from each entry
 * of an answer's message array.
 */
package com.elviza.object;

public class Message {
	private final String phoneNumber;
	private final String mess;
	private final String date;

	public Message(String phoneNumber, String mess, String date) {
		this.phoneNumber = phoneNumber;
		this.mess = mess;
		this.date = date;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getMess() {
		return mess;
	}

	public String getDate() {
		return date;
	}
}
