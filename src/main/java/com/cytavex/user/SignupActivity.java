/*
 * Collects a username, email, password and its confirmation from the register layout, checks them,
 * and creates an account through Parse in the background. onCreate wires the done button so that
 * register() runs only after validated() returns true, and it prefills the username and email from
 * optional Intent extras. register() shows progress while the sign-up runs. The callback then
 * hides it and either toasts the server's error message or toasts success and closes the activity.
 */
package com.cytavex.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cytavex.R;
import com.jalvadex.utils.BaseActivity;
import com.jalvadex.validation.Validation;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class SignupActivity extends BaseActivity {
	
	private EditText uname;
	private EditText email;
	private EditText passwd;
	private EditText cpasswd;
	
	private Validation validation;
	
	/**
	 * Extra keys a caller can put in the starting Intent to prefill the username and email fields.
	 */
	public static final String UNAME = "uname";
	public static final String EMAIL = "email";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		uname = (EditText) findViewById(R.id.uname);
		email = (EditText) findViewById(R.id.email);
		passwd = (EditText) findViewById(R.id.passwd);
		cpasswd = (EditText) findViewById(R.id.cpasswd);
		
		validation = new Validation(this);
        validation.setErrorToElements(true);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validated())
					register();
			}
		});
		
		// Extras are optional; with no bundle, both fields start empty.
		Bundle b = getIntent().getExtras();
		if(b!=null) {
			uname.setText(b.getString(UNAME));
			email.setText(b.getString(EMAIL));
		}
	}

	/**
	 * Stops at the first failing check, in a fixed order: each field is checked for emptiness,
	 * then the email format, then whether the password matches the confirmation. A blank
	 * confirmation is therefore reported as empty rather than as a mismatch. A true result from
	 * checkIfEmpty means that field failed.
	 */
	private boolean validated()
    {
        if(validation.checkIfEmpty(uname, getString(R.string.uname)))
            return false;
        
        if(validation.checkIfEmpty(email, getString(R.string.email)))
            return false;
        
        if(validation.checkIfEmpty(passwd, getString(R.string.passwd)))
            return false;
        
        if(validation.checkIfEmpty(cpasswd, getString(R.string.confirm_passwd)))
            return false;
        
        if(validation.validEmail(email, getString(R.string.email)) == false)
            return false;

        if(validation.checkIfEqual(passwd, getString(R.string.passwd), cpasswd, getString(R.string.confirm_passwd), cpasswd) == false)
            return false;

        return true;
    }
	
	private void register() {
		ParseUser user = new ParseUser();
		user.setEmail(email.getText().toString());
		user.setPassword(passwd.getText().toString());
		user.setUsername(uname.getText().toString());
		
		showProgress();
		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(ParseException e) {
				// Hidden before branching so the progress indicator is dismissed on both failure
				// and success.
				hideProgress();
				if(e != null)
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(getApplicationContext(), R.string.signup_done, Toast.LENGTH_SHORT).show();
					// Closes the screen only on success; after an error the activity stays open
					// with the entered values, so the user can correct them and retry.
					finish();
				}
			}
		});
	}
}
