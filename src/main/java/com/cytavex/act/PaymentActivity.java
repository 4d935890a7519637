/*
 * Runs a payment page in a WebView. onCreate requires an AMOUNT extra, picks the recurring or
 * one-off HTML asset, writes the amount into it and loads it as data. The WebViewClient watches
 * for the success and cancel addresses, blanks the view and calls showMessage, whose OK button
 * finishes the activity.
 */
package com.cytavex.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cytavex.R;
import com.jalvadex.utils.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PaymentActivity extends BaseActivity {

	public final static String AMOUNT = "amount";
	public final static String MAKE_RECURRING = "make_recurring";
	/**
	 * onPageStarted compares each started URL with these two by exact string equality, so an
	 * address with a query string or a trailing slash matches neither.
	 */
	private static final String SUCCESS_URL = "http://www.site.example/sucess";
	private static final String CANCEL_URL = "http://www.site.example/cancel";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setCustomView(R.layout.toolbar_text);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.list);

		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.vip);

		WebView wv = new WebView(this);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if (url.equals(SUCCESS_URL)) {

					showMessage(R.string.payment_done);
					// Loading about:blank drops the page so it cannot go on under the dialog;
					// about:blank matches neither constant, so it raises no second dialog.
					view.loadUrl("about:blank");
				} else if (url.equals(CANCEL_URL)) {

					showMessage(R.string.payment_canceled);
					view.loadUrl("about:blank");
				}
			}
		});

		wv.getSettings().setJavaScriptEnabled(true);

		setContentView(wv);

		Bundle bn = getIntent().getExtras();
		// A missing bundle or AMOUNT key closes the activity at once; the WebView is already set
		// as content but is never loaded.
		if (bn == null || !bn.containsKey(AMOUNT)) {

			finish();
			return;
		}

		int amnt = bn.getInt(AMOUNT);
		// Only the key's presence counts, so a MAKE_RECURRING extra holding false still selects
		// the recurring page.
		boolean make_recur = bn.containsKey(MAKE_RECURRING);

		try {

			InputStream fis = getAssets().open(
					make_recur ? "payment_recurring.html"
							: "payment_donate.html");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			int cnt;
			// Reads the whole asset, 1024 bytes at a time, and decodes it once.
			while ((cnt = fis.read(buf)) != -1)
				bytes.write(buf, 0, cnt);

			fis.close();

			// Each "[amnt]" in the page becomes the integer; for example, AMOUNT 50 without
			// MAKE_RECURRING turns "[amnt]" in payment_donate.html into "50".
			String html = bytes.toString("UTF-8").replace("[amnt]", amnt + "");

			// Base64, so that '#' and '%' in the page are not read as URL escapes.
			wv.loadData(Base64.encodeToString(html.getBytes("UTF-8"), Base64.NO_PADDING),
					"text/html; charset=UTF-8", "base64");
		} catch (Exception e) {

			// A missing asset or a read error is only printed, and the WebView then stays empty.
			e.printStackTrace();
		}
	}

	private void showMessage(int res) {

		new AlertDialog.Builder(this).setMessage(res)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem mi = menu.add(getString(R.string.heb_bh));
		mi.setIcon(R.drawable.heb_bh);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}
}
