package com.jalvadex.validation;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.cytavex.R;

/**
 * Form checks. A failed check sets its message as the field's error when setErrorToElements(true),
 * else toasts it.
 */
public class Validation {
	private Context ctx;
	private boolean errorToElements;

	public Validation(Context ctx) {
		this.ctx = ctx;
	}

	public void setErrorToElements(boolean errorToElements) {
		this.errorToElements = errorToElements;
	}

	/* true when the field is empty */
	public boolean checkIfEmpty(EditText et, String name) {
		if (et.getText().toString().trim().length() > 0)
			return false;
		showError(et, ctx.getString(R.string.err_empty, name));
		return true;
	}

	/* true when the field holds an email address */
	public boolean validEmail(EditText et, String name) {
		if (Patterns.EMAIL_ADDRESS.matcher(et.getText().toString().trim()).matches())
			return true;
		showError(et, ctx.getString(R.string.err_email, name));
		return false;
	}

	/* true when both fields hold the same text; otherwise the error goes on errorOn */
	public boolean checkIfEqual(EditText et1, String name1, EditText et2, String name2,
			EditText errorOn) {
		if (et1.getText().toString().equals(et2.getText().toString()))
			return true;
		showError(errorOn, ctx.getString(R.string.err_equal, name1, name2));
		return false;
	}

	private void showError(EditText et, String msg) {
		if (errorToElements) {
			et.setError(msg);
			et.requestFocus();
		} else
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
