/*
 * Checks three helpers on fixed inputs. The keyed MD5 signature must equal the JDK's HmacMD5 over
 * the same text and key, using the hex form that toHex gives. A C-prefixed count of cents must
 * become a decimal string. Hex text must encode and decode bytes both ways.
 */
package com.pos.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brinofen.crypt.mac.CryptUtilImpl;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The byte, amount and signature helpers that the card-payment jobs rest on. */
public class PosCoreTest {

    @Test
    public void hmacMd5MatchesTheJdk() throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec("k3y".getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        String expected = CryptUtilImpl.toHex(mac.doFinal("phone=13800000000&pwd=secret".getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, new CryptUtilImpl().cryptMd5("phone=13800000000&pwd=secret", "k3y"));
    }

    @Test
    public void amountsInCentsBecomeDecimals() {
        // 1234 cents gives 12.34, and 5 cents gives 0.05, so amounts under one unit keep their
        // leading zero.
        assertEquals("12.34", AmountFormatter.formatAmount("C000000001234"));
        assertEquals("0.05", AmountFormatter.formatAmount("C000000000005"));
    }

    @Test
    public void hexRoundTrip() {
        byte[] bytes = {0x00, 0x1f, (byte) 0xab, 0x7f};
        assertEquals("001FAB7F", HexUtil.bytesToHex(bytes));
        assertArrayEquals(bytes, HexUtil.hexToBytes("001FAB7F".getBytes(StandardCharsets.US_ASCII)));
    }
}
