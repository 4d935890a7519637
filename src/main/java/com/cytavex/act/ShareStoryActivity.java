/*
 * Shows a ShareStoryFragment as the whole screen. The custom action bar is titled from
 * share_with_us, and replaceFragment fills a bare LinearLayout under the tag "stf".
 */
package com.cytavex.act;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavex.R;
import com.cytavex.ShareStoryFragment;
import com.jalvadex.Utils;
import com.jalvadex.utils.BaseActivity;

public class ShareStoryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setCustomView(R.layout.toolbar_text);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.list);

		((TextView) findViewById(R.id.toolbar_title))
				.setText(R.string.share_with_us);

		LinearLayout ll = new LinearLayout(this);
		// The container argument 1 passed to replaceFragment refers to this id, so the two must
		// stay equal.
		ll.setId(1);

		setContentView(ll);

		ShareStoryFragment stf = new ShareStoryFragment();

		Utils.replaceFragment(getSupportFragmentManager(), stf, 1, "stf",
				false);
	}
}
