/*
 * Every request method passes through call. call adds the encoded credentials to the URL, tells
 * the controller start, reads one line on a new thread and posts it to the main looper. done then
 * parses the JSON into rstCode, credit, sender and messageList and tells the controller end. The
 * controller field is read at both moments, so one set in between receives end without start.
 */
package com.elviza.object;

import android.os.Handler;
import android.os.Looper;

import com.elviza.common.Def;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * An account of the SMS service. Each call asks the server off the main thread, then sets the
 * result code (Def's) and data and tells the RunController on the main thread.
 */
public class Account {
	/** The service's address, the server_url setting, given when the app starts. */
	public static String server;

	private final String userName;
	private final String password;
	private final String language;
	/**
	 * Result of the last handled answer; overlapping calls overwrite it in the order their answers
	 * arrive.
	 */
	private int rstCode;
	private int credit;
	/**
	 * This and messageList stay null until an answer carries their array, and an answer without it
	 * keeps the old list.
	 */
	private ArrayList<String> sender;
	private ArrayList<Message> messageList;
	private RunController runController;

	public Account(String userName, String password, String language) {
		this.userName = userName;
		this.password = password;
		this.language = language;
	}

	public void setRunController(RunController runController) {
		this.runController = runController;
	}

	public int getRstCode() {
		return rstCode;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public ArrayList<String> getSender() {
		return sender;
	}

	public ArrayList<Message> getMessageList() {
		return messageList;
	}

	/** The account as it travels in an Intent extra: user name, password, language, credit. */
	public String[] getSimpleAccount() {
		return new String[] { userName, password, language, "" + credit };
	}

	public void register(String email) {
		call("register", "&email=" + encode(email), Def.RST_CODE_REGISTER_ERROR,
				Def.RST_CODE_REGISTER_ERROR);
	}

	public void login() {
		call("login", "", Def.RST_CODE_LOGIN_SERVER_FAIL,
				Def.RST_CODE_LOGIN_SERVER_ERROR);
	}

	public void loadCredit() {
		call("credit", "", Def.RST_CODE_GET_CREDIT_CANT_GET,
				Def.RST_CODE_GET_CREDIT_CANT_GET);
	}

	public void loadSender() {
		call("sender", "", Def.RST_CODE_GET_SENDER_CANT_GET,
				Def.RST_CODE_GET_SENDER_CANT_GET);
	}

	public void loadMessage() {
		call("message", "", Def.RST_CODE_GET_MESSAGE_CANT_GET,
				Def.RST_CODE_GET_MESSAGE_CANT_GET);
	}

	public void sendMessage(String mess, String from, String to,
			String isUnicode, String countryCode, String numberOfCredit) {
		// Each value is URL-encoded, e.g. "a b&c" becomes "a+b%26c", so an '&' in a message cannot
		// split the query.
		call("send", "&mess=" + encode(mess) + "&from=" + encode(from) + "&to="
				+ encode(to) + "&unicode=" + encode(isUnicode) + "&country="
				+ encode(countryCode) + "&credit=" + encode(numberOfCredit),
				Def.RST_CODE_SEND_MESSAGE_ERROR_OTHER,
				Def.RST_CODE_SEND_MESSAGE_ERROR_OTHER);
	}

	public void addCredit(int credits) {
		call("add", "&credit=" + credits, Def.RST_CODE_ADD_CREDIT_ERROR,
				Def.RST_CODE_ADD_CREDIT_ERROR);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * noAnswerCode is set when no server answers, errorCode when the answer is an error or
	 * unreadable.
	 */
	private void call(String action, String params, final int noAnswerCode,
			final int errorCode) {
		// server is a plain prefix and must end in "/", e.g. it plus "login" gives
		// ".../login?user=u&pass=p".
		final String url = server + action + "?user=" + encode(userName)
				+ "&pass=" + encode(password) + params;
		final Handler handler = new Handler(Looper.getMainLooper());
		// Runs on the caller's thread before the request, so a controller must be set before any
		// call.
		runController.start();
		new Thread() {
			@Override
			public void run() {
				String answer = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							url).openConnection();
					// A non-200 status gives "", which done's parse rejects; only the first line
					// of a 200 body is read.
					answer = connection.getResponseCode() != HttpURLConnection.HTTP_OK ? ""
							: new BufferedReader(new InputStreamReader(
									connection.getInputStream(), "UTF-8")).readLine();
				} catch (IOException e) {
					// no server answered: answer stays null
				}
				final String body = answer;
				handler.post(new Runnable() {
					@Override
					public void run() {
						done(body, noAnswerCode, errorCode);
					}
				});
			}
		}.start();
	}

	private void done(String body, int noAnswerCode, int errorCode) {
		// The no-answer code stays only when body is null, i.e. the request threw.
		rstCode = noAnswerCode;
		if (body != null) {
			try {
				// An empty body or one without "code" throws and yields errorCode; values read
				// before a later failure, such as credit, are kept.
				JSONObject json = new JSONObject(body);
				rstCode = json.getInt("code");
				// Keeps the held credit when the answer has none.
				credit = json.optInt("credit", credit);
				JSONArray list = json.optJSONArray("sender");
				if (list != null) {
					sender = new ArrayList<String>();
					for (int i = 0; i < list.length(); i++) {
						sender.add(list.getString(i));
					}
				}
				list = json.optJSONArray("message");
				if (list != null) {
					messageList = new ArrayList<Message>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject m = list.getJSONObject(i);
						messageList.add(new Message(m.getString("number"), m
								.getString("text"), m.getString("date")));
					}
				}
			} catch (JSONException e) {
				rstCode = errorCode;
			}
		}
		// With no controller, as after AccountActivity.onDestroy, the fields still update but
		// nobody is told.
		if (runController != null) {
			runController.end();
		}
	}
}
