package com.cytavex;

/**
 * The story form, asking for a blessing and sent under its own subject.
 */
public class BlessingFragment extends ShareStoryFragment {

	public BlessingFragment() {
		hint = R.string.blessing;
		subject = R.string.blessing_subject;
	}
}
