/*
 * Hashing helpers: an MD5 of a string as lower-case hex, and a SHA-1 over the app's signing
 * certificates as upper-case, colon-separated hex. Each returns null for a null argument.
 */
package com.drateno.mas.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.mbridge.msdk.dycreator.baseview.a_2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Yodo1MasSHA1Util {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "a", "b", "c", "d", "e", "f"};

    private static final String TAG = "Yodo1MasSHA1Util";

    private static final char[] UPPER_HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * The string's bytes use the platform default charset; if MD5 is unavailable, the input string
     * itself is returned unchanged.
     */
    public static String MD5Encode(String origin) {
        if (origin == null) {
            return null;
        }
        String resultString = origin;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (md != null) {
                resultString = toHex(md.digest(resultString.getBytes()));
            }
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return resultString;
    }

    private static String toHex(byte b) {

        // Widening keeps the sign, so negative bytes are shifted into 0..255. For example, -1
        // becomes 255, which splits into 15 and 15 and gives "ff".
        int n = b;

        if (n < 0) {

            n = 256 + n;
        }

        int d1 = n / 16;

        int d2 = n % 16;

        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    private static String toHex(byte[] b) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < b.length; i++) {

            sb.append(toHex(b[i]));
        }
        return sb.toString();
    }

    public static String getSHA1(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // All signatures feed one digest in array order, so several signers yield one combined
            // fingerprint; lookup or hashing errors are logged and give null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            if (signs != null) {
                for (Signature signature : signs) {
                    crypt.update(signature.toByteArray());
                }
            }
            return toHexString(crypt.digest());
        } catch (Exception e) {
            a_2.q("getSHA1: error: ", TAG, e);
        }
        return null;
    }

    /**
     * Each byte gives two upper-case hex digits with a colon between bytes, so {0x0A, 0xFF} gives
     * "0A:FF" and a 20-byte SHA-1 yields 59 characters.
     */
    private static String toHexString(byte[] data) {
        StringBuilder ret = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            ret.append(UPPER_HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
            ret.append(UPPER_HEX_DIGITS[data[i] & 0x0f]);
            if (i < data.length - 1) {
                ret.append(":");
            }
        }
        return ret.toString();
    }
}
