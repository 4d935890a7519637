/*
 * Shows a VipFragment as the whole screen under a custom action bar titled from the vip string,
 * placing it through replaceFragment into a LinearLayout created here.
 */
package com.cytavex.act;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavex.R;
import com.cytavex.VipFragment;
import com.jalvadex.Utils;
import com.jalvadex.utils.BaseActivity;

public class VIPActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setCustomView(R.layout.toolbar_text);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.list);

		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.vip);

		LinearLayout ll = new LinearLayout(this);
		// Id 1 is the container id handed to replaceFragment with the tag "vf", so both must stay
		// equal.
		ll.setId(1);

		setContentView(ll);

		VipFragment vf = new VipFragment();

		Utils.replaceFragment(getSupportFragmentManager(), vf, 1, "vf", false);
	}
}
