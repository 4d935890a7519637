/*
 * Starts each screen through AppTest.start and checks what it shows and how it reacts to taps,
 * WebView client callbacks and dialog buttons, with no outside server. WebViews are inspected
 * through Robolectric's shadow, which records the URL or data last loaded instead of rendering it.
 * The payment page arrives as base64 data, which page decodes so the tests can search its HTML.
 */
package com.cytavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavex.act.DailyDoseActivity;
import com.cytavex.act.PaymentActivity;
import com.cytavex.act.QuoteActivity;
import com.cytavex.act.VIPActivity;
import com.cytavex.user.SignupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens that need no outside server, started as the manifest starts them.
 */
public class ScreensTest extends AppTest {

	private static WebView webView(Activity act) {
		// Takes the first child of the activity's content frame as the WebView; the cast fails if
		// the screen puts another view there.
		return (WebView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	/* the page the WebView was given as base64 data */
	private static String page(WebView wv) throws Exception {
		// Flag 0 is Base64.DEFAULT, and the decoded bytes are read as UTF-8.
		return new String(Base64.decode(shadowOf(wv).getLastLoadData().data, 0), "UTF-8");
	}

	@Test
	public void dailyDoseShowsTheChannelWithProgressWhileLoading() {
		DailyDoseActivity act = start(DailyDoseActivity.class, new Intent());
		assertEquals("daily dose", ((TextView) act.findViewById(R.id.toolbar_title)).getText());
		WebView wv = webView(act);
		assertEquals("https://www.youtube.com/user/ExampleChannel/",
				shadowOf(wv).getLastLoadedUrl());
		MenuItem mi = shadowOf(act).getOptionsMenu().getItem(0);
		assertEquals(act.getString(R.string.heb_bh), mi.getTitle());
		assertNotNull(mi.getIcon());

		// The client's page callbacks are called by hand because nothing really loads; a progress
		// dialog is expected to show between start and finish.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "https://www.youtube.com/", null);
		Dialog prog = ShadowDialog.getLatestDialog();
		assertTrue(prog.isShowing());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://www.youtube.com/");
		assertFalse(prog.isShowing());
	}

	@Test
	public void quoteShowsTheGivenQuoteOrNone() {
		QuoteActivity act = start(QuoteActivity.class,
				new Intent().putExtra(QuoteActivity.QUOTE, "Think good and it will be good."));
		assertEquals("Think good and it will be good.",
				((TextView) act.findViewById(R.id.quote)).getText().toString());
		// The fragment must be registered under the tag qf.
		assertTrue(act.getSupportFragmentManager().findFragmentByTag("qf") instanceof QuoteFragment);

		// Without the extra the quote view shows empty text.
		act = start(QuoteActivity.class, new Intent());
		assertEquals("", ((TextView) act.findViewById(R.id.quote)).getText().toString());
	}

	@Test
	public void vipStartsPaymentWithTheAmountAndMonthlyOnlyWhenTicked() {
		VIPActivity act = start(VIPActivity.class, new Intent());
		act.findViewById(R.id.pay).performClick();
		assertNotNull(((EditText) act.findViewById(R.id.amount)).getError());
		assertNull(shadowOf(act).getNextStartedActivity());

		((EditText) act.findViewById(R.id.amount)).setText("18");
		act.findViewById(R.id.pay).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call sees only the
		// intent from the following tap.
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(18, in.getIntExtra(PaymentActivity.AMOUNT, 0));
		assertFalse(in.hasExtra(PaymentActivity.MAKE_RECURRING));

		// Clicking the box ticks it, so the intent from the next tap carries the recurring key.
		act.findViewById(R.id.monthly).performClick();
		act.findViewById(R.id.pay).performClick();
		assertTrue(shadowOf(act).getNextStartedActivity().hasExtra(PaymentActivity.MAKE_RECURRING));
	}

	@Test
	public void paymentFillsTheFormAndClosesOnOkAfterSuccess() throws Exception {
		PaymentActivity act = start(PaymentActivity.class,
				new Intent().putExtra(PaymentActivity.AMOUNT, 18));
		WebView wv = webView(act);
		String html = page(wv);
		// The amount is filled into the form with no placeholder left, and without the recurring
		// key the page posts a one-off donation.
		assertTrue(html.contains("name=\"amount\" value=\"18\""));
		assertTrue(html.contains("_donations"));
		assertFalse(html.contains("[amnt]"));
		assertTrue(html.contains("value=\"http://www.site.example/sucess\""));

		// Starting to load the success address triggers the result dialog. The screen stays open
		// until OK is clicked, and the finish from that click shows only after the looper runs.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://www.site.example/sucess", null);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(act.getString(R.string.payment_done), shadowOf(dlg).getMessage());
		assertFalse(act.isFinishing());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(act.isFinishing());

		// A MAKE_RECURRING value of false still gives a subscription form, since only the key's
		// presence counts.
		act = start(PaymentActivity.class, new Intent().putExtra(PaymentActivity.AMOUNT, 36)
				.putExtra(PaymentActivity.MAKE_RECURRING, false));
		wv = webView(act);
		html = page(wv);
		assertTrue(html.contains("_xclick-subscriptions") && html.contains("value=\"36\""));
		// Loading the cancel address shows the canceled message instead.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://www.site.example/cancel", null);
		assertEquals(act.getString(R.string.payment_canceled),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void paymentWithoutAmountCloses() {
		// With no amount extra the screen finishes during its own start.
		assertTrue(start(PaymentActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void signupFlagsFieldsInOrder() {
		SignupActivity act = start(SignupActivity.class, new Intent());
		EditText uname = (EditText) act.findViewById(R.id.uname),
				email = (EditText) act.findViewById(R.id.email),
				passwd = (EditText) act.findViewById(R.id.passwd),
				cpasswd = (EditText) act.findViewById(R.id.cpasswd);
		// Fields are checked top to bottom and checking stops at the first failure, so only uname
		// is flagged.
		act.findViewById(R.id.done).performClick();
		assertEquals("User name is required", uname.getError().toString());
		assertNull(email.getError());

		uname.setText("dov");
		email.setText("dov.site.example");
		passwd.setText("secret1");
		cpasswd.setText("secret2");
		// The email format fails before the passwords are compared, so cpasswd stays clear until
		// the email is fixed.
		act.findViewById(R.id.done).performClick();
		assertEquals("Email is not a valid email address", email.getError().toString());
		assertNull(cpasswd.getError());

		email.setText("dov@site.example");
		act.findViewById(R.id.done).performClick();
		assertEquals("Password and Confirm password do not match", cpasswd.getError().toString());
		assertFalse(act.isFinishing());
	}
}
