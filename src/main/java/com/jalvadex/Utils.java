package com.jalvadex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class Utils {

	/**
	 * Puts the fragment into the container under the tag. On the back stack the entry takes the
	 * same name, which BaseActivity.onBackPressed looks the fragment up by.
	 */
	public static void replaceFragment(FragmentManager fmgr, Fragment f, int containerId,
			String tag, boolean addToBackStack) {
		FragmentTransaction ft = fmgr.beginTransaction().replace(containerId, f, tag);
		if (addToBackStack)
			ft.addToBackStack(tag);
		ft.commit();
	}
}
