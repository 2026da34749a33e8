/*
 * Static helpers for an MD5 hex string, rounding to significant figures, and short numbers with k,
 * m, b or t suffixes.
 */
package com.calvira.android.hhbase.Helpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Utils {

    /**
     * Hashes the default-charset bytes and prints the digest as a positive hexadecimal BigInteger;
     * returns "" if MD5 is unavailable.
     */
    public static String getMd5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For 1234 with n = 3: ceil(log10 1234) = 4, power = -1, 1234 * 0.1 = 123.4 rounds to 123, and
     * 123 / 0.1 gives 1230.
     */
    public static double roundToSignificantFigures(double num, int n) {
        if (num == 0) {
            return 0;
        }

        final double d = Math.ceil(Math.log10(num < 0 ? -num : num));
        final int power = n - (int) d;

        final double magnitude = Math.pow(10, power);
        final long shifted = Math.round(num * magnitude);
        return shifted / magnitude;
    }

    /**
     * For 12345: rounding gives 12300, power = 4, dividing by 10^3 gives 12.3, formatted "12.3"
     * plus suffix[1] "k" makes "12.3k". At 5 characters the decimals are stripped, giving "12k";
     * 1500 gives "1.5k" and keeps its decimal.
     */
    public static String getAbreviatedNumber(double value) {
        value = Utils.roundToSignificantFigures(value, 3);
        final String[] suffix = new String[] { "", "k", "m", "b", "t" };
        final NumberFormat formatter = new DecimalFormat("###.#");

        // Values below 1 (including 0) get no suffix.
        final int power = Math.max(0, (int) StrictMath.log10(value));
        value = value / Math.pow(10, (power - power % 3));

        String result = formatter.format(value);
        result += suffix[power / 3];

        if (result.length() > 4) {
            result = result.replaceAll("\\.[0-9]+", "");
        }

        return result;
    }
}
