/*
 * Inflates the quote layout and writes the string given to setQuote into its text view, so
 * setQuote must run before the view is created for the text to show.
 */
package com.cytavex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvadex.utils.BaseFragment;

/**
 * Shows the quote it is given; none shows an empty quote.
 */
public class QuoteFragment extends BaseFragment {
	private String quote;

	public void setQuote(String quote) {
		this.quote = quote;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		v = inflater.inflate(R.layout.quote, container, false);
		((TextView) v.findViewById(R.id.quote)).setText(quote);
		return v;
	}
}
