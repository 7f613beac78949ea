/*
 * Checks two static helpers of Yodo1MasSHA1Util: MD5 hex encoding of a string, and the SHA-1
 * fingerprint of the app's signing signature, which Robolectric supplies from a package installed
 * with known bytes.
 */
package com.drateno.mas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasSHA1UtilTest {

    @Test
    public void md5EncodeGivesKnownDigest() {
        // The expected value is 32 lowercase hex characters, with no separators.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Yodo1MasSHA1Util.MD5Encode("hello"));
        assertNull(Yodo1MasSHA1Util.MD5Encode(null));
    }

    @Test
    public void getSHA1GivesSignatureDigestAsColonPairs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] signatureBytes = {0x30, (byte) 0x82, 0x01, (byte) 0xAB, 0x0F};
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = context.getPackageName();
        packageInfo.signatures = new Signature[]{new Signature(signatureBytes)};
        // Installing under the app's own package name makes getSHA1 read these signature bytes.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);

        StringJoiner expected = new StringJoiner(":");
        for (byte b : MessageDigest.getInstance("SHA-1").digest(signatureBytes)) {
            // Each digest byte becomes two uppercase hex digits, so 0x0F gives "0F", and the 20
            // pairs are joined with colons.
            expected.add(String.format("%02X", b));
        }
        assertEquals(expected.toString(), Yodo1MasSHA1Util.getSHA1(context));
        assertNull(Yodo1MasSHA1Util.getSHA1(null));
    }
}
