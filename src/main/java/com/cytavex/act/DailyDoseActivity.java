/*
 * Shows a web page in a full-screen WebView under a custom action bar titled from daily_dose, with
 * JavaScript on and a progress indicator tied to page loads. onCreate builds and loads the view,
 * and onCreateOptionsMenu adds a single icon item to the bar.
 */
package com.cytavex.act;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cytavex.R;
import com.jalvadex.utils.BaseActivity;

public class DailyDoseActivity extends BaseActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setCustomView(R.layout.toolbar_text);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.list);

		((TextView) findViewById(R.id.toolbar_title))
				.setText(R.string.daily_dose);

		WebView wv = new WebView(this);
		// Every page start shows the progress indicator and every finish hides it, so redirects
		// and links followed inside the view toggle it as well.
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap icon) {

				showProgress();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				hideProgress();
			}
		});

		wv.getSettings().setJavaScriptEnabled(true);

		setContentView(wv);

		wv.loadUrl("https://www.youtube.com/user/ExampleChannel/");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem mi = menu.add(getString(R.string.heb_bh));
		mi.setIcon(R.drawable.heb_bh);

		// setShowAsAction exists only from API 11, so older devices skip this call and the item
		// keeps its default placement.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}
}
