/*
 * Signs a user in. The fields start from the saved user name and password, and login checks that
 * both are filled. It then asks the server through a new Account whose controller shows a progress
 * view while waiting. A success code opens AccountActivity with the account as a string array;
 * each known failure code shows its own toast.
 */
package com.elviza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elviza.common.Def;
import com.elviza.object.Account;
import com.elviza.object.PrefUtils;
import com.elviza.object.RunController;

public class LoginActivity extends Activity {

	private EditText edtUserName, edtPassword;
	private LinearLayout lnProgressBar;
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		edtUserName = (EditText) findViewById(R.id.txtUserName);
		edtPassword = (EditText) findViewById(R.id.txtPassWord);
		lnProgressBar = (LinearLayout) findViewById(R.id.ln_progress_bar);
		// Both fields fall back to "" when nothing is saved.
		edtUserName.setText(PrefUtils.getFromPrefs(this, "__USERNAME__", ""));
		edtPassword.setText(PrefUtils.getFromPrefs(this, "__PASSWORD__", ""));

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		findViewById(R.id.linkToRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
	}

	private void login() {
		String userName = edtUserName.getText().toString();
		String password = edtPassword.getText().toString();

		// The user name is checked first, so with both fields empty only its error shows.
		if (userName.equals("")) {
			toast(R.string.register_username_error);
			return;
		}
		if (password.equals("")) {
			toast(R.string.register_password_error);
			return;
		}

		// Language comes from preferences, "" when unset, and travels on inside getSimpleAccount.
		account = new Account(userName, password, PrefUtils.getFromPrefs(this,
				"__LANGUAGE__", ""));
		// Set before login(), since Account.call tells the controller start at once.
		account.setRunController(new RunController() {
			@Override
			public void start() {
				lnProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void end() {
				lnProgressBar.setVisibility(View.GONE);

				// Any code not listed is ignored: the progress view is hidden and nothing else
				// happens.
				switch (account.getRstCode()) {
				case Def.RST_CODE_LOGIN_SUCCESS:
					Intent intent = new Intent(LoginActivity.this,
							AccountActivity.class);
					intent.putExtra("account", account.getSimpleAccount());
					startActivity(intent);
					overridePendingTransition(R.anim.open_next, R.anim.close_main);
					break;
				case Def.RST_CODE_LOGIN_SERVER_FAIL:
					toast(R.string.login_server_fail);
					break;
				case Def.RST_CODE_LOGIN_SERVER_ERROR:
					toast(R.string.login_server_error);
					break;
				case Def.RST_CODE_LOGIN_USERNAME_OR_PASSWORD_INCCORECT:
					toast(R.string.login_incorrect);
					break;
				default:
					break;
				}
			}
		});
		account.login();
	}

	private void toast(int id) {
		Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT)
				.show();
	}
}
