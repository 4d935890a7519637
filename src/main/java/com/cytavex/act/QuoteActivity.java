/*
 * Shows a QuoteFragment with the text from the QUOTE intent extra, inside a bare LinearLayout
 * under a custom action bar whose title reuses the daily_dose string.
 */
package com.cytavex.act;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavex.QuoteFragment;
import com.cytavex.R;
import com.jalvadex.Utils;
import com.jalvadex.utils.BaseActivity;

public class QuoteActivity extends BaseActivity {

	public static final String QUOTE = "quote";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setCustomView(R.layout.toolbar_text);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.list);

		((TextView) findViewById(R.id.toolbar_title))
				.setText(R.string.daily_dose);

		LinearLayout ll = new LinearLayout(this);
		// Id 1 matches the container id given to replaceFragment below.
		ll.setId(1);

		setContentView(ll);

		Bundle bn = getIntent().getExtras();

		// quote stays null when the extras or the QUOTE key are absent, and that null goes to
		// setQuote unchanged.
		String quote = null;
		if (bn != null && bn.containsKey(QUOTE))
			quote = bn.getString(QUOTE);

		QuoteFragment qf = new QuoteFragment();
		qf.setQuote(quote);

		Utils.replaceFragment(getSupportFragmentManager(), qf, 1, "qf", false);
	}
}
