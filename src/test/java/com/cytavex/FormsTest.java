/*
 * Drives the story, blessing and signup screens end to end under Robolectric, against the servers
 * StandIn.start brings up before each test. Each send is followed by polling the main looper until
 * a toast's text matches, because the work runs on other threads. The list StandIn.start returns
 * is read as one map per mail received, so its size before and after a click shows whether a mail
 * went out.
 */
package com.cytavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cytavex.act.BlessingActivity;
import com.cytavex.act.ShareStoryActivity;
import com.cytavex.user.SignupActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * The forms that reach the outside servers, served here by stubs/.
 */
public class FormsTest extends AppTest {
	/**
	 * Filled by StandIn as mails arrive; a size taken before a send is the index of the mail that
	 * send produces.
	 */
	private List<Map<String, String>> kept;

	@Before
	public void startStandIn() throws Exception {
		kept = StandIn.start();
	}

	private static void fill(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/**
	 * Polled by await; it looks only at the latest toast, so it stops matching once a newer toast
	 * with different text appears.
	 */
	private static Callable<Boolean> toasted(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Fills a valid form, sends it and waits for the sent toast. It then expects exactly one new
	 * mail and cleared fields, and returns that mail.
	 */
	private Map<String, String> sendForm(Activity act, String story) throws Exception {
		int before = kept.size();
		fill(act, R.id.name, "Dov");
		fill(act, R.id.email, "dov@site.example");
		fill(act, R.id.story, story);
		act.findViewById(R.id.send).performClick();
		await(toasted(act.getString(R.string.sent)));
		assertEquals(before + 1, kept.size());
		assertEquals("", ((EditText) act.findViewById(R.id.story)).getText().toString());
		assertEquals("", ((EditText) act.findViewById(R.id.name)).getText().toString());
		return kept.get(before);
	}

	@Test
	public void storyIsMailedAndTheFormCleared() throws Exception {
		ShareStoryActivity act = start(ShareStoryActivity.class, new Intent());
		int before = kept.size();
		fill(act, R.id.name, "Dov");
		fill(act, R.id.email, "dov@site.example");
		// With the story left empty, the check chain reaches the story field and flags it, and no
		// mail is sent.
		act.findViewById(R.id.send).performClick();
		assertNotNull(((EditText) act.findViewById(R.id.story)).getError());
		assertEquals(before, kept.size());
		// This address passes Patterns.EMAIL_ADDRESS on the device, but the server rejects it with
		// status 400. The error text is toasted and nothing is kept.
		fill(act, R.id.email, "dov..ber@site.example");
		fill(act, R.id.story, "It all turned out for the good.");
		act.findViewById(R.id.send).performClick();
		await(toasted("HTTP 400"));
		assertEquals(before, kept.size());

		Map<String, String> mail = sendForm(act, "It all turned out for the good.");
		assertEquals("/v3/YOUR_MAILGUN_DOMAIN/messages", mail.get("path"));
		assertEquals("dov@site.example", mail.get("from"));
		assertEquals(act.getString(R.string.app_email), mail.get("to"));
		assertEquals("A story from Dov", mail.get("subject"));
		assertEquals("It all turned out for the good.", mail.get("text"));
	}

	@Test
	public void blessingIsMailedUnderItsSubject() throws Exception {
		BlessingActivity act = start(BlessingActivity.class, new Intent());
		assertEquals(act.getString(R.string.blessing),
				((EditText) act.findViewById(R.id.story)).getHint().toString());
		Map<String, String> mail = sendForm(act, "Health for my family.");
		assertEquals("A blessing request from Dov", mail.get("subject"));
		assertEquals("Health for my family.", mail.get("text"));
	}

	@Test
	public void signupCreatesTheUserOnceAndTellsAParseError() throws Exception {
		// The name is unique per run, so the first signup cannot collide with an account left by
		// an earlier run.
		String name = "dov" + System.nanoTime();
		SignupActivity act = start(SignupActivity.class, new Intent());
		fill(act, R.id.uname, name);
		fill(act, R.id.email, name + "@site.example");
		fill(act, R.id.passwd, "secret");
		fill(act, R.id.cpasswd, "secret");
		act.findViewById(R.id.done).performClick();
		await(toasted(act.getString(R.string.signup_done)));
		assertTrue(act.isFinishing());

		// The same username with a different email should make the server's duplicate-user message
		// appear as a toast and leave the screen open.
		act = start(SignupActivity.class, new Intent());
		fill(act, R.id.uname, name);
		fill(act, R.id.email, "other" + name + "@site.example");
		fill(act, R.id.passwd, "secret");
		fill(act, R.id.cpasswd, "secret");
		act.findViewById(R.id.done).performClick();
		await(toasted("Account already exists for this username."));
		assertFalse(act.isFinishing());
	}
}
