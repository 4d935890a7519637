/*
 * Shows a BlessingFragment as the whole screen, below a custom action bar whose title comes from
 * the get_blessing string.
 */
package com.cytavex.act;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavex.BlessingFragment;
import com.cytavex.R;
import com.jalvadex.Utils;
import com.jalvadex.utils.BaseActivity;

public class BlessingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setCustomView(R.layout.toolbar_text);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.list);

		((TextView) findViewById(R.id.toolbar_title))
				.setText(R.string.get_blessing);

		LinearLayout ll = new LinearLayout(this);
		// Id 1 is the container id passed to replaceFragment below, so the two numbers must change
		// together.
		ll.setId(1);

		setContentView(ll);

		BlessingFragment bf = new BlessingFragment();

		Utils.replaceFragment(getSupportFragmentManager(), bf, 1, "bf",
				false);
	}
}
