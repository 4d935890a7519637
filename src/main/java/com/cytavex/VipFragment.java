/*
 * Builds the VIP form and, on Pay, starts PaymentActivity with the amount as an int extra, adding
 * the recurring key only when the box is ticked; an empty amount flags the field and starts
 * nothing.
 */
package com.cytavex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cytavex.act.PaymentActivity;
import com.jalvadex.utils.BaseFragment;
import com.jalvadex.validation.Validation;

/**
 * Takes an amount and whether it is monthly, and hands them to PaymentActivity.
 */
public class VipFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		v = inflater.inflate(R.layout.vip, container, false);
		final EditText amount = (EditText) v.findViewById(R.id.amount);
		final CheckBox monthly = (CheckBox) v.findViewById(R.id.monthly);
		final Validation validation = new Validation(getActivity());
		validation.setErrorToElements(true);

		v.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (validation.checkIfEmpty(amount, getString(R.string.amount)))
					return;
				Intent in = new Intent(getActivity(), PaymentActivity.class);
				// The trimmed text is parsed as a base-10 int, e.g. " 18 " becomes 18.
				in.putExtra(PaymentActivity.AMOUNT, Integer.parseInt(amount.getText().toString().trim()));
				// PaymentActivity looks only at the key's presence.
				if (monthly.isChecked())
					in.putExtra(PaymentActivity.MAKE_RECURRING, true);
				// Each tap starts a new PaymentActivity, and the form keeps its values.
				startActivity(in);
			}
		});
		return v;
	}
}
