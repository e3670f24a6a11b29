/*
 * Registration screen that collects a user name, password, repeated password, email and language,
 * checks them on the device, then hands them to an Account that performs the registration. The
 * submit handler attaches a RunController: its start hook shows the progress panel, and its end
 * hook either shows a failure toast or saves the entered values to preferences and opens
 * LoginActivity. The language spinner switches the app locale and restarts the activity. The
 * chosen position is kept in preferences so the restarted instance can restore it.
 */
package com.elviza;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elviza.common.Def;
import com.elviza.object.Account;
import com.elviza.object.PrefUtils;
import com.elviza.object.RunController;

import java.util.Locale;

public class RegisterActivity extends Activity {

	private EditText edtUserName, edtPassword, edtRePassword, edtEmail;
	private Spinner spnLanguage;
	private Button btnSubmit;
	private LinearLayout lnProgressBar;
	private Account account;
	/**
	 * Starts false so the spinner's first selection callback, which comes from setup rather than
	 * the user, is swallowed; it is then set to true for the rest of this instance's life.
	 */
	private boolean restartFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// These views are bound before addListenerOnButton runs, because it reads spnLanguage and
		// the text fields.
		edtUserName = (EditText) findViewById(R.id.txtUserName);
		edtPassword = (EditText) findViewById(R.id.txtPassWord);
		edtRePassword = (EditText) findViewById(R.id.txtRePassWord);
		edtEmail = (EditText) findViewById(R.id.txtEmail);
		spnLanguage = (Spinner) findViewById(R.id.spinerLanguage);
		lnProgressBar = (LinearLayout) findViewById(R.id.ln_progress_bar);

		// Fades detail_panel from fully transparent to opaque over 1000 ms.
		fadein(this,R.id.detail_panel,1000);

		addListenerOnButton();
		addListenerOnTextView();
	}

	private void addListenerOnTextView() {
		final TextView lblLogin = (TextView) findViewById(R.id.linkToLogin);
		lblLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// This activity is not finished here, so it stays on the back stack below the
				// login screen.
				Intent myIntent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				RegisterActivity.this.startActivity(myIntent);
			}
		});

	}


	private void addListenerOnButton() {

		btnSubmit = (Button) findViewById(R.id.btnRegister);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
            @Override
			public void onClick(View arg0) {

				final String userName = edtUserName.getText().toString();
				final String password = edtPassword.getText().toString();
				String rePassword = edtRePassword.getText().toString();
				String email = edtEmail.getText().toString();
				final String language = spnLanguage.getSelectedItem().toString();

				// Each check returns on the first failure, so one tap shows at most one toast,
				// tested in order: user name, password, repeat, email, then match.
				if (userName == null || userName.equals("")) {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.register_username_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (password == null || password.equals("")) {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.register_password_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (rePassword == null || rePassword.equals("")) {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.register_repassword_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (email == null || email.equals("")) {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.register_email_error),
							Toast.LENGTH_LONG).show();
					return;
				}

				// A mismatch reuses the empty-repeat message, but shows it for the long duration.
				if (!password.equals(rePassword)) {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.register_repassword_error),
							Toast.LENGTH_LONG).show();
					return;
				}

				account = new Account( userName,  password,  language);

				account.setRunController(new RunController() {
                    @Override
                    public void start() {
                        lnProgressBar.setVisibility(View.VISIBLE);
                    }

                    @SuppressWarnings("deprecation")
					@Override
                    public void end() {
                        lnProgressBar.setVisibility(View.GONE);

                        // Only RST_CODE_REGISTER_ERROR counts as failure; any other result code,
                        // including RST_CODE_REGISTER_SUCCESS, takes the success branch.
                        if(account.getRstCode() == Def.RST_CODE_REGISTER_ERROR) {
                            Toast.makeText(
                                    RegisterActivity.this,
                                    getResources().getString(
                                            R.string.register_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else {

                            // Values are stored as strings under fixed keys; the credit is turned
                            // into text by concatenating it with an empty string.
                            PrefUtils.saveToPrefs(RegisterActivity.this, "__USERNAME__", userName);
                            PrefUtils.saveToPrefs(RegisterActivity.this, "__PASSWORD__", password);
                            PrefUtils.saveToPrefs(RegisterActivity.this, "__LANGUAGE__", language);
                            PrefUtils.saveToPrefs(RegisterActivity.this, "__STATUS__", "reg");
                            PrefUtils.saveToPrefs(RegisterActivity.this, "__CREDIT__", account.getCredit() + "");

                            Intent intent = new Intent(RegisterActivity.this,
                                    LoginActivity.class);
                            RegisterActivity.this.startActivity(intent);
                            // Replaces the default transition with the open_next and close_main
                            // animations.
                            overridePendingTransition(R.anim.open_next,
                                    R.anim.close_main);
                        }
                    }
                });
				account.register(email);
			}

		});



		//setup spinner language
		int tempLanguageChoosen = Integer.parseInt(PrefUtils.getFromPrefs(this,
				"__MESSAGE_POSTION__", "-1"));
		// The stored position defaults to "-1", so nothing is applied when none was saved;
		// position 0 is already the spinner's default. For example, a stored "2" selects the third
		// entry. A non-numeric stored value makes Integer.parseInt throw.
		if (tempLanguageChoosen > 0) {
			spnLanguage.setSelection(tempLanguageChoosen);
		}

		spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressWarnings("deprecation")
                     @Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				// The spinner position indexes this array, so the spinner entries must follow the
				// order EN, FR, ES; a position of 3 or more would throw
				// ArrayIndexOutOfBoundsException.
				String[] langList = {"EN", "FR", "ES"};

				String languageToLoad = langList[pos];
				Locale locale = new Locale(languageToLoad);
				// Both the default Locale and the base context's resource configuration are
				// changed, so strings loaded after the restart come from the new language.
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

				// the first selection event comes from setup; later ones restart the activity
				if (restartFlag) {
					// The position is saved before the restart so the new instance's setup code
					// selects it again. Because restartFlag starts false in that instance, its own
					// setup selection does not restart it a second time.
					PrefUtils.saveToPrefs(getApplicationContext(),
							"__MESSAGE_POSTION__", pos + "");
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				} else {
					// Runs only on the first callback, turning the flag true.
					restartFlag = !restartFlag;
				}

			}

                 @Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	private void fadein(Activity activity, int id, int time) {

		View v = activity.findViewById(id);
		v.setVisibility(View.VISIBLE);
		AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f /* alpha */);
		animation1.setFillBefore(false);
		// Fill-after keeps the view opaque once the animation ends instead of snapping back to its
		// starting alpha.
		animation1.setFillAfter(true);

		animation1.setDuration(time);
		v.startAnimation(animation1);
	}

	@Override
	public void onBackPressed() {
		// LoginActivity is started first, then the default back handling finishes this screen.
		Intent myIntent = new Intent(RegisterActivity.this, LoginActivity.class);
		RegisterActivity.this.startActivity(myIntent);

		super.onBackPressed();
	}
}
