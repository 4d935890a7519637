/*
 * Builds the name, email and story form and checks the three fields when Send is tapped. It then
 * mails the story on a new thread and reports the outcome on the UI thread. A subclass constructor
 * may replace hint and subject before onCreateView reads them. On success the fields are cleared;
 * on failure they keep their text and the error message is toasted.
 */
package com.cytavex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.cytavex.api.SendMailApi;
import com.jalvadex.utils.BaseFragment;
import com.jalvadex.validation.Validation;

/**
 * A name, email and story form, mailed to the app's address through SendMailApi.
 */
public class ShareStoryFragment extends BaseFragment {
	/* the story field's hint and the mail's subject, which subclasses change */
	protected int hint = R.string.story, subject = R.string.story_subject;

	private EditText name, email, story;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		v = inflater.inflate(R.layout.share_story, container, false);
		name = (EditText) v.findViewById(R.id.name);
		email = (EditText) v.findViewById(R.id.email);
		story = (EditText) v.findViewById(R.id.story);
		// The hint is set after inflation, so a subclass's value replaces the layout's; the same
		// resource names the story field in its empty-field error.
		story.setHint(hint);
		final Validation validation = new Validation(getActivity());
		validation.setErrorToElements(true);

		v.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The || chain stops at the first failing check, so each tap flags at most one
				// field; the email is checked for emptiness before its format.
				if (validation.checkIfEmpty(name, getString(R.string.name))
						|| validation.checkIfEmpty(email, getString(R.string.email))
						|| !validation.validEmail(email, getString(R.string.email))
						|| validation.checkIfEmpty(story, getString(hint)))
					return;
				hideKeyboard(view);
				send();
			}
		});
		return v;
	}

	private void send() {
		SendMailApi api = new SendMailApi() {
			@Override
			protected void onDone() {
				// Views are touched only inside runOnUiThread because this callback runs on the
				// thread started below, after the request ends.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						Toast.makeText(getActivity(), R.string.sent, Toast.LENGTH_SHORT).show();
						name.setText("");
						email.setText("");
						story.setText("");
					}
				});
			}

			@Override
			protected void onError(final Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		// From is the trimmed email and to is the app's address. The subject resource is formatted
		// with the trimmed name as its argument, and the story goes untrimmed.
		api.set(email.getText().toString().trim(), getString(R.string.app_email),
				getString(subject, name.getText().toString().trim()), story.getText().toString());
		showProgress();
		new Thread(api).start();
	}
}
