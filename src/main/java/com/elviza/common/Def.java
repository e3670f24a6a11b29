/*
 * Shared constants: result codes for each server operation grouped by operation, fragment type
 * selectors, intent extra keys and ad unit ids. The result codes run 0 to 19 with no repeats
 * across groups, so one int can report any operation's outcome without ambiguity. The fragment
 * types restart at 0 and overlap the result codes, so the two sets must not be compared with each
 * other.
 */
package com.elviza.common;

public class Def {
	//login code
	public final static int RST_CODE_LOGIN_SUCCESS = 0;
	public final static int RST_CODE_LOGIN_SERVER_FAIL = 1;
	public final static int RST_CODE_LOGIN_SERVER_ERROR = 2;
	public final static int RST_CODE_LOGIN_USERNAME_OR_PASSWORD_INCCORECT = 3;

	//get sender code
	public final static int RST_CODE_GET_SENDER_CANT_GET = 4;
	public final static int RST_CODE_GET_SENDER_SUCCESS = 5;

	//get credit code
	public final static int RST_CODE_GET_CREDIT_CANT_GET = 6;
	public final static int RST_CODE_GET_CREDIT_SUCCESS = 7;

	//send message code
	public final static int RST_CODE_SEND_MESSAGE_ERROR_CREDIT = 8;
	public final static int RST_CODE_SEND_MESSAGE_ERROR_UPDATE = 9;
	public final static int RST_CODE_SEND_MESSAGE_ERROR_INSERT = 10;
	public final static int RST_CODE_SEND_MESSAGE_ERROR_SEND_FAILED = 11;
	public final static int RST_CODE_SEND_MESSAGE_ERROR_OTHER = 12;
	public final static int RST_CODE_SEND_MESSAGE_SUCCESS = 13;

	//get message code
	public final static int RST_CODE_GET_MESSAGE_CANT_GET = 14;
	public final static int RST_CODE_GET_MESSAGE_SUCCESS = 15;

	//register code
	public final static int RST_CODE_REGISTER_ERROR = 16;
	public final static int RST_CODE_REGISTER_SUCCESS = 17;

	//add credit code
	public final static int RST_CODE_ADD_CREDIT_ERROR = 18;
	public final static int RST_CODE_ADD_CREDIT_SUCCESS = 19;

	//fragment type
	public final static int TYPE_CHANGE_FRAGMENT_MESSAGE = 0;
	public final static int TYPE_CHANGE_FRAGMENT_SEND = 1;
	public final static int TYPE_CHANGE_FRAGMENT_CREDIT = 2;
	public final static int TYPE_CHANGE_FRAGMENT_ABOUT = 3;

	/**
	 * Keys under which MessageAdapter puts the title and text when starting MessageActivity; the
	 * receiving side has to read the same keys.
	 */
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";


	/**
	 * Ad unit identifier strings used for banner and full-screen ads.
	 */
	public static final String ADMOD_ID_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	public static final String ADMOD_ID_FULL = "";
}
