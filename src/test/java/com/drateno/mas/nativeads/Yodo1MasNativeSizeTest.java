package com.drateno.mas.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasNativeSizeTest {

    @Test
    public void fromValueIgnoresCaseAndGivesNullForUnknown() {
        assertEquals(Yodo1MasNativeSize.SMALL, Yodo1MasNativeSize.fromValue("SMALL"));
        assertEquals(Yodo1MasNativeSize.MEDIUM, Yodo1MasNativeSize.fromValue("Medium"));
        assertNull(Yodo1MasNativeSize.fromValue("large"));
        assertNull(Yodo1MasNativeSize.fromValue(null));
    }
}
