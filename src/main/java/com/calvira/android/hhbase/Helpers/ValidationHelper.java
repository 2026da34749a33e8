/*
 * Checks sign-up style text fields and returns a Validation value: INVALID for empty or badly
 * formed input, SHORT or LONG for a length out of range, otherwise OK.
 */
package com.calvira.android.hhbase.Helpers;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationHelper {

	public enum Validation {
		OK, INVALID, SHORT, LONG;
	}

	public static final Validation  isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches() ? Validation.OK : Validation.INVALID;
	}

	public static final Validation  isValidPassword(CharSequence target) {
		// Empty gives INVALID, fewer than 6 characters SHORT, more than 30 LONG.
		return !TextUtils.isEmpty(target) ? target.length()>=6 ? target.length()<=30 ? Validation.OK: Validation.LONG : Validation.SHORT : Validation.INVALID;
	}

	public static final Validation isValidFirstName(CharSequence target) {
		// A single character gives SHORT; up to 60 characters is OK.
		return !TextUtils.isEmpty(target) ? target.length() > 1 ? target.length()<= 60 ? Validation.OK : Validation.LONG : Validation.SHORT : Validation.INVALID;
	}

	public static final Validation isValidUsername(CharSequence target) {
		// The pattern is checked before length, so "1ab" is INVALID, not SHORT; it must start with
		// a letter, followed by letters, digits or underscores, 3 to 15 characters long.
		return !TextUtils.isEmpty(target) && target.toString().matches("[a-zA-Z][a-zA-Z0-9_]*") ? target.length() >= 3  ? target.length() <= 15  ? Validation.OK : Validation.LONG :  Validation.SHORT : Validation.INVALID;
	}

	public static final Validation isValidLastName(CharSequence target) {
		// Same rules as the first name, but the upper limit is 30 characters.
		return !TextUtils.isEmpty(target) ? target.length() > 1 ? target.length() <= 30 ? Validation.OK : Validation.LONG : Validation.SHORT : Validation.INVALID;
	}
}
