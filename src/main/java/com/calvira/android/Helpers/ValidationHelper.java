/*
 * Checks sign-up fields and returns a Validation code: INVALID for empty input or a failed
 * pattern, SHORT or LONG for a length outside the field's inclusive range, otherwise OK.
 */
package com.calvira.android.Helpers;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationHelper {
	public static enum Validation{OK, INVALID, SHORT, LONG};
	
	/**
	 * Email gives only OK or INVALID, judged by the platform's address pattern.
	 */
	public final static Validation isValidEmail(CharSequence target){
		return (TextUtils.isEmpty(target) || !Patterns.EMAIL_ADDRESS.matcher(target).matches())? Validation.INVALID : Validation.OK;
	}
	
	/**
	 * Allowed range is 6 to 30 characters: 5 gives SHORT and 31 gives LONG.
	 */
	public final static Validation isValidPassword(CharSequence target){
		if(!TextUtils.isEmpty(target)){
			if(target.length()>=6){
				if(target.length()<=30){
					return Validation.OK;
				}
				return Validation.LONG;
			}
			return Validation.SHORT;
		}
		return Validation.INVALID;
	}
	
	/**
	 * First names allow up to 60 characters and last names up to 30.
	 */
	public final static Validation isValidFirstName(CharSequence target){
		if(!TextUtils.isEmpty(target)){
			if(target.length()>=1){
				if(target.length()<=60){
					return Validation.OK;
				}
				return Validation.LONG;
			}
			return Validation.SHORT;
		}
		return Validation.INVALID;
	}
	
	public final static Validation isValidUsername(CharSequence target){
		// Must start with a letter, followed by letters, digits or underscores. The pattern is
		// checked before length, so "1ab" is INVALID rather than SHORT. Length must be 3 to 15.
		if(!TextUtils.isEmpty(target) && target.toString().matches("[a-zA-Z][a-zA-Z0-9_]*")){
			if(target.length()>=3){
				if(target.length()<=15){
					return Validation.OK;
				}
				return Validation.LONG;
			}
			return Validation.SHORT;
		}
		return Validation.INVALID;
	}
	
	public final static Validation isValidLastName(CharSequence target){
		if(!TextUtils.isEmpty(target)){
			if(target.length()>=1){
				if(target.length()<=30){
					return Validation.OK;
				}
				return Validation.LONG;
			}
			return Validation.SHORT;
		}
		return Validation.INVALID;
	}

}
