// Stand-in for the SMS service's server: it holds accounts, credit and sent messages in memory and
// answers on loopback with Def's result codes. It delivers no SMS: a sent message is only recorded.
package sms;

import com.elviza.common.Def;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsServer implements HttpHandler {

	private static class Account {
		String password;
		int credit;
		List<String> messages = new ArrayList<String>();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final int startCredit;

	private SmsServer(int startCredit) {
		this.startCredit = startCredit;
	}

	/** Serves on loopback at port; a new account starts with startCredit. */
	public static HttpServer start(int port, int startCredit) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new SmsServer(startCredit));
		server.start();
		return server;
	}

	/** Arguments: the port of the server_url setting, and a new account's credit. */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		String user = query.get("user");
		Account account = accounts.get(user);
		boolean in = account != null && account.password.equals(query.get("pass"));
		String answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/register":
			if (account != null) {
				answer = code(Def.RST_CODE_REGISTER_ERROR);
			} else {
				account = new Account();
				account.password = query.get("pass");
				account.credit = startCredit;
				accounts.put(user, account);
				answer = credit(Def.RST_CODE_REGISTER_SUCCESS, account);
			}
			break;
		case "/login":
			answer = in ? credit(Def.RST_CODE_LOGIN_SUCCESS, account)
					: code(Def.RST_CODE_LOGIN_USERNAME_OR_PASSWORD_INCCORECT);
			break;
		case "/credit":
			answer = in ? credit(Def.RST_CODE_GET_CREDIT_SUCCESS, account)
					: code(Def.RST_CODE_GET_CREDIT_CANT_GET);
			break;
		case "/sender":
			answer = in ? "{\"code\":" + Def.RST_CODE_GET_SENDER_SUCCESS
					+ ",\"sender\":[" + quote(user) + "]}"
					: code(Def.RST_CODE_GET_SENDER_CANT_GET);
			break;
		case "/message":
			answer = in ? "{\"code\":" + Def.RST_CODE_GET_MESSAGE_SUCCESS
					+ ",\"message\":[" + String.join(",", account.messages) + "]}"
					: code(Def.RST_CODE_GET_MESSAGE_CANT_GET);
			break;
		case "/send":
			int count = Integer.parseInt(query.get("credit"));
			if (!in) {
				answer = code(Def.RST_CODE_SEND_MESSAGE_ERROR_OTHER);
			} else if (account.credit < count) {
				answer = code(Def.RST_CODE_SEND_MESSAGE_ERROR_CREDIT);
			} else {
				account.credit -= count;
				account.messages.add("{\"number\":" + quote(query.get("to"))
						+ ",\"text\":" + quote(query.get("mess")) + ",\"date\":"
						+ quote(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
						+ "}");
				answer = code(Def.RST_CODE_SEND_MESSAGE_SUCCESS);
			}
			break;
		case "/add":
			if (in) {
				account.credit += Integer.parseInt(query.get("credit"));
			}
			answer = in ? credit(Def.RST_CODE_ADD_CREDIT_SUCCESS, account)
					: code(Def.RST_CODE_ADD_CREDIT_ERROR);
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String code(int code) {
		return "{\"code\":" + code + "}";
	}

	private static String credit(int code, Account account) {
		return "{\"code\":" + code + ",\"credit\":" + account.credit + "}";
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < ' ') {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}
}
