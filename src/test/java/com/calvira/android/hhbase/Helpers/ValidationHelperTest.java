/*
 * Checks which Validation value ValidationHelper gives for sign-up fields under Robolectric, with
 * one bad, short, long or accepted input for each rule it tests.
 */
package com.calvira.android.hhbase.Helpers;

import static com.calvira.android.hhbase.Helpers.ValidationHelper.Validation.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationHelperTest {

	@Test
	public void signUpFieldRules() {
		assertEquals(INVALID, ValidationHelper.isValidEmail("no-at-sign"));
		assertEquals(OK, ValidationHelper.isValidEmail("ann@mail.example"));
		// The password here has 5 characters and the next one 31; the usernames below that are
		// SHORT and LONG have 2 and 16 characters.
		assertEquals(SHORT, ValidationHelper.isValidPassword("12345"));
		assertEquals(LONG, ValidationHelper.isValidPassword("1234567890123456789012345678901"));
		assertEquals(INVALID, ValidationHelper.isValidUsername("1ann"));
		assertEquals(SHORT, ValidationHelper.isValidUsername("an"));
		assertEquals(LONG, ValidationHelper.isValidUsername("a234567890123456"));
		assertEquals(OK, ValidationHelper.isValidUsername("ann_1"));
		assertEquals(SHORT, ValidationHelper.isValidFirstName("A"));
		assertEquals(INVALID, ValidationHelper.isValidLastName(""));
	}
}
