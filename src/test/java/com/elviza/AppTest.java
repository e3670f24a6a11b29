/*
 * Drives the screens in Robolectric against a local SmsServer that is started once and shared. The
 * helpers type into fields and click, then poll the main looper until a started activity, a toast
 * or a hidden progress view shows that the answer was handled. logIn registers a fresh user each
 * time, so every test starts from a new account with the start credit. The tests cover login and
 * registration outcomes, the account menu's fragments, messages, compose counting, sending, credit
 * and the refused and offline paths.
 */
package com.elviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elviza.fragment.CreditFragment;
import com.elviza.fragment.MessageFragment;
import com.elviza.fragment.SendFragment;
import com.elviza.object.Account;
import com.elviza.object.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import sms.SmsServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * startServer creates it only while null, and stopServer clears it so it can be started again.
	 */
	static HttpServer server;
	/**
	 * Never reset, so each name logIn registers is new while the server keeps its earlier
	 * accounts.
	 */
	static int users;

	@Before
	public void before() throws Exception {
		startServer();
	}

	public static void startServer() throws Exception {
		if (server == null) {
			// The port comes from the same server_url resource the app uses; the 2 is each new
			// account's start credit, which later assertions expect.
			server = SmsServer.start(Uri.parse(RuntimeEnvironment.getApplication()
					.getString(R.string.server_url)).getPort(), 2);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		server = null;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so posted
		// answers run; the final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until an answer is queued on the main looper, without running it. */
	static void answered() throws InterruptedException {
		// Gives up after about 5 s without failing; the caller's later checks notice.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
	}

	static Intent click(Activity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		// Stops on either outcome: a started screen or any toast. A toast left from earlier would
		// end the wait at once, so tests reset ShadowToast before clicks whose toast comes from
		// the server.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null
				|| ShadowToast.getLatestToast() != null);
		// Null when only a toast appeared.
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Intent register(String user, String password) throws InterruptedException {
		// The e-mail is built from the user name so every field passes the screen's checks.
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		type(activity, R.id.txtUserName, user);
		type(activity, R.id.txtPassWord, password);
		type(activity, R.id.txtRePassWord, password);
		type(activity, R.id.txtEmail, user + "@example.com");
		return click(activity, R.id.btnRegister);
	}

	/** Registers a new user, logs in and shows the account screen's messages. */
	public static AccountActivity logIn() throws InterruptedException {
		// Pre-increment makes the first name user1. The login click types nothing, so it relies on
		// registration having saved the name and password that LoginActivity preloads.
		register("user" + ++users, "pw");
		Intent intent = click(Robolectric.setupActivity(LoginActivity.class), R.id.btnLogin);
		return show(Robolectric.buildActivity(AccountActivity.class, intent).setup().get(),
				R.id.menu_message);
	}

	public static AccountActivity show(AccountActivity activity, int menu) throws InterruptedException {
		// The click's commit is only queued; idling runs it so the load starts before the wait.
		// Otherwise a progress view still hidden from before would end the wait at once.
		activity.findViewById(menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View progress = activity.findViewById(R.id.ln_progress_bar);
		await(() -> progress.getVisibility() == View.GONE);
		return activity;
	}

	/**
	 * show presses send and waits for the progress view to hide; it also returns at once when a
	 * check refuses the input before any request.
	 */
	static void send(AccountActivity activity, String number, String text) throws InterruptedException {
		type(activity, R.id.txtPhoneNumber, number);
		type(activity, R.id.txtContent, text);
		show(activity, R.id.btnSend);
	}

	@Test
	public void logInOpensTheAccount() throws Exception {
		register("login", "secret");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("login", text(login, R.id.txtUserName));
		Intent intent = click(login, R.id.btnLogin);
		assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
		// "English" is the language LoginActivity read from preferences, and "2" is the server's
		// start credit.
		assertEquals(Arrays.asList("login", "secret", "English", "2"),
				Arrays.asList(intent.getStringArrayExtra("account")));
	}

	@Test
	public void logInRefusals() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.txtUserName, "nobody");
		click(login, R.id.btnLogin);
		// No password typed yet, so login() refuses before any request.
		assertEquals(string(R.string.register_password_error), toast());
		type(login, R.id.txtPassWord, "wrong");
		// Three ways a login fails. The server refuses an unknown user. A path under "nowhere/"
		// gets a 404, so Account reads "" and the parse fails into the server-error code. Port 1
		// refuses the connection, so the answer stays null and the no-answer code is kept.
		String[][] cases = { { Account.server, string(R.string.login_incorrect) },
				{ Account.server + "nowhere/", string(R.string.login_server_error) },
				{ "http://127.0.0.1:1/", string(R.string.login_server_fail) } };
		for (String[] serverAndToast : cases) {
			// Account.server is static, so changing it redirects the next request without
			// rebuilding the screen.
			Account.server = serverAndToast[0];
			// Cleared so click waits for this round's toast, not the last one.
			ShadowToast.reset();
			click(login, R.id.btnLogin);
			assertEquals(serverAndToast[1], toast());
		}
	}

	@Test
	public void registerSavesTheAccountAndOpensLogin() throws Exception {
		Intent intent = register("newcomer", "pw");
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("newcomer", PrefUtils.getFromPrefs(context, "__USERNAME__", null));
		// The saved credit is the server's start credit of 2, stored as text.
		assertEquals("2", PrefUtils.getFromPrefs(context, "__CREDIT__", null));
		// A second registration of the same name is refused: no screen starts, so click returns
		// null and a toast names the failure.
		assertEquals(null, register("newcomer", "other"));
		assertEquals(string(R.string.register_fail), toast());
	}

	@Test
	public void registerRefusesEmptyFieldsAndUnequalPasswords() throws Exception {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		int[] fields = { R.id.txtUserName, R.id.txtPassWord, R.id.txtRePassWord, R.id.txtEmail };
		int[] toasts = { R.string.register_username_error, R.string.register_password_error,
				R.string.register_repassword_error, R.string.register_email_error };
		// Each round clicks with field i still empty, expects its error, then fills it. The checks
		// run synchronously, so the new toast is already there when click's wait begins.
		for (int i = 0; i < fields.length; i++) {
			click(activity, R.id.btnRegister);
			assertEquals(string(toasts[i]), toast());
			type(activity, fields[i], "x");
		}
		// With all four fields filled, a different repeat password is the only fault left.
		type(activity, R.id.txtRePassWord, "y");
		ShadowToast.reset();
		assertEquals(null, click(activity, R.id.btnRegister));
		assertEquals(string(R.string.register_repassword_error), toast());
	}

	@Test
	public void chooseLanguageRestartsWithTheSelection() throws Exception {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		((Spinner) activity.findViewById(R.id.spinerLanguage)).setSelection(1);
		// Choosing a language finishes the screen and starts it again.
		await(() -> activity.isFinishing());
		assertEquals("fr", Locale.getDefault().getLanguage());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), restart.getComponent().getClassName());
		RegisterActivity restarted = Robolectric.buildActivity(RegisterActivity.class, restart)
				.setup().get();
		assertEquals(1, ((Spinner) restarted.findViewById(R.id.spinerLanguage))
				.getSelectedItemPosition());
		// The default locale is JVM-wide, so it is put back for the tests that follow.
		Locale.setDefault(Locale.ENGLISH);
	}

	@Test
	public void moveBetweenLoginAndRegister() throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		assertEquals(LoginActivity.class.getName(),
				click(register, R.id.linkToLogin).getComponent().getClassName());
		// Back on the register screen also starts the login screen.
		register.onBackPressed();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertEquals(RegisterActivity.class.getName(),
				click(Robolectric.setupActivity(LoginActivity.class), R.id.linkToRegister)
						.getComponent().getClassName());
	}

	@Test
	public void accountMenuSwapsTheFragments() throws Exception {
		AccountActivity activity = logIn();
		// A new account lists no messages and holds the start credit 2.
		assertEquals(string(R.string.menu_message) + " (0)", text(activity, R.id.menu_message));
		assertEquals(string(R.string.menu_credit) + ": 2", text(activity, R.id.menu_credit));
		// Pairs each menu with the fragment changeFragment should put in the container, in click
		// order.
		int[] menus = { R.id.menu_send, R.id.menu_credit, R.id.menu_message };
		Class<?>[] fragments = { SendFragment.class, CreditFragment.class, MessageFragment.class };
		for (int i = 0; i < menus.length; i++) {
			show(activity, menus[i]);
			assertEquals(fragments[i], activity.getFragmentManager()
					.findFragmentById(R.id.fragment_container).getClass());
		}
	}

	@Test
	public void listsAndReadsSentMessages() throws Exception {
		AccountActivity activity = logIn();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_empty).getVisibility());
		send(show(activity, R.id.menu_send), "0912", "hello");
		show(activity, R.id.menu_message);
		ListView list = (ListView) activity.findViewById(R.id.list_view_general);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("44912", ((TextView) row.findViewById(R.id.phone_num)).getText().toString());
		assertEquals("hello", ((TextView) row.findViewById(R.id.message)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.date)).getText().length() > 0);
		// The menu label now counts the one sent message.
		assertEquals(string(R.string.menu_message) + " (1)", text(activity, R.id.menu_message));

		// Tapping the row's number icon starts MessageActivity with that message's number and
		// text.
		row.findViewById(R.id.ic_message_number).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent)
				.setup().get();
		assertEquals("44912", text(message, R.id.lblTitle));
		assertEquals("hello", text(message, R.id.lblMessage));
		// Back opens the account again with the same account array, checked here by its user name.
		message.onBackPressed();
		Intent back = shadowOf(message).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(activity.getAccount().getSimpleAccount()[0],
				back.getStringArrayExtra("account")[0]);
	}

	@Test
	public void composeCountsCharactersAndPreviewsCredit() throws Exception {
		AccountActivity activity = show(logIn(), R.id.menu_send);
		Spinner sender = (Spinner) activity.findViewById(R.id.spinerSender);
		// The server's sender list holds only the user's own name, so that name is preselected.
		assertEquals("user" + users, sender.getSelectedItem());
		assertEquals("+44", text(activity, R.id.lblLocation));
		// Free characters: 160 plain, 70 after the unicode button, 126 after the two-credit button
		// as well; each label ends in a space.
		assertEquals("160 ", text(activity, R.id.txtLength));
		activity.findViewById(R.id.radio_unicode).performClick();
		assertEquals("70 ", text(activity, R.id.txtLength));
		activity.findViewById(R.id.radio_twocredit).performClick();
		assertEquals("126 ", text(activity, R.id.txtLength));
		// The credit preview shows 0, the start credit 2 less the 2 this choice takes.
		assertEquals(string(R.string.menu_credit) + ": 0", text(activity, R.id.textViewCredit));
		char[] tooLong = new char[130];
		Arrays.fill(tooLong, 'a');
		type(activity, R.id.txtContent, new String(tooLong));
		// 130 typed characters are cut to the 126 allowed, leaving 0 free.
		assertEquals(126, text(activity, R.id.txtContent).length());
		assertEquals("0 ", text(activity, R.id.txtLength));
	}

	@Test
	public void sendMessageDeductsTheCredit() throws Exception {
		AccountActivity activity = show(logIn(), R.id.menu_send);
		// The first two sends fail the screen's own checks, so no request is made.
		send(activity, "", "hello");
		assertEquals("Input phone number", toast());
		send(activity, "123", "");
		assertEquals("Message Content Error !!!", toast());
		send(activity, "123", "hello");
		assertEquals(string(R.string.send_message_success), toast());
		assertEquals("", text(activity, R.id.txtContent));
		// 2 less one credit leaves 1, shown in both the compose label and the menu label.
		assertEquals(string(R.string.menu_credit) + ": 1", text(activity, R.id.textViewCredit));
		assertEquals(string(R.string.menu_credit) + ": 1", text(activity, R.id.menu_credit));
		activity.findViewById(R.id.radio_threecredit).performClick();
		send(activity, "123", "hello");
		// Three credits exceed the 1 left, so the server answers with the credit error code.
		assertEquals(string(R.string.send_message_fail_error_credit), toast());
	}

	@Test
	public void showCredit() throws Exception {
		AccountActivity activity = logIn();
		// Zeroing the held credit shows that the credit screen asks the server again: it shows 2,
		// not 0.
		activity.getAccount().setCredit(0);
		show(activity, R.id.menu_credit);
		assertEquals("2", text(activity, R.id.lb_availableCreditNew));
		assertEquals(string(R.string.menu_credit) + ": 2", text(activity, R.id.menu_credit));
	}

	@Test
	public void loadsRefusedWithAWrongPassword() throws Exception {
		register("refused", "pw");
		// The screen is opened directly with a password the server rejects, so every load is
		// refused.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
				.putExtra("account", new String[] { "refused", "wrong", "English", "5" });
		ActivityController<AccountActivity> screen = Robolectric.buildActivity(
				AccountActivity.class, intent).setup();
		AccountActivity activity = show(screen.get(), R.id.menu_message);
		assertEquals(string(R.string.cant_get_message), toast());
		show(activity, R.id.menu_send);
		// The send screen reports its refused sender load with the login server-error text.
		assertEquals(string(R.string.login_server_error), toast());
		send(activity, "123", "hello");
		// No sender was loaded, so sending is stopped before any request.
		assertEquals("Choose a sender", toast());
		// Messages is tapped before the senders' answer, which then ends at the message list.
		activity.findViewById(R.id.menu_send).performClick();
		// Running the transaction now starts the send fragment's load; answered then holds until
		// its answer is posted but not yet run.
		activity.getFragmentManager().executePendingTransactions();
		answered();
		activity.findViewById(R.id.menu_message).performClick();
		activity.getFragmentManager().executePendingTransactions();
		ShadowToast.reset();
		// Cleared so the wait is for the toast raised when the queued answer finally runs.
		await(() -> toast() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_empty).getVisibility());
		show(activity, R.id.menu_credit);
		assertEquals(string(R.string.cant_get_credit), toast());
		// The refused load leaves the available-credit label empty.
		assertEquals("", text(activity, R.id.lb_availableCreditNew));
		// The screen is left before its load answers.
		activity.findViewById(R.id.menu_send).performClick();
		activity.getFragmentManager().executePendingTransactions();
		// onDestroy clears the account's controller, and the idle below runs the queued answer;
		// the test passes if that throws nothing.
		screen.destroy();
		answered();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineShowsWhatTheAccountHolds() throws Exception {
		AccountActivity activity = logIn();
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes Util.isOnline false, so each screen shows the offline toast
		// instead of asking the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		show(activity, R.id.menu_message);
		assertEquals(string(R.string.check_internet), toast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_empty).getVisibility());
		ShadowToast.reset();
		show(activity, R.id.menu_credit);
		assertEquals(string(R.string.check_internet), toast());
		// Offline, the credit screen still shows the held credit of 2.
		assertEquals("2", text(activity, R.id.lb_availableCreditNew));
		ShadowToast.reset();
		send(show(activity, R.id.menu_send), "123", "hello");
		assertEquals(string(R.string.check_internet), toast());
	}
}
