/*
 * Packs a purchase request, checks its header and bitmap bytes and unpacks it again, then repeats
 * the round trip with field 128, which needs a secondary bitmap. Then it loads MAC and PIN work
 * keys under a master key through KeyManager. Its PIN block and MAC must match values computed
 * directly with the JDK's DES and triple-DES ciphers. ecb, xor and hex build those expected
 * values.
 */
package iso8583;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the card payment rests on: the ISO 8583 codec, work-key loading, PIN block and MAC. */
@RunWith(RobolectricTestRunner.class)
public class Iso8583RulesTest {
    private static final String PAN = "6222021234567890123";

    @Test
    public void purchasePacketPacksAndUnpacks() throws Exception {
        Iso8583Packet out = new Iso8583Packet();
        out.reset();
        out.setMessageId("0200");
        out.setFieldText(2, PAN);
        out.setFieldText(3, "000000");
        out.setFieldText(4, "000000012345");
        out.setFieldText(11, "000123");
        out.setFieldText(41, "12345678");
        out.setFieldText(42, "898350212340001");
        out.setFieldText(49, "156");
        byte[] pin = {1, 2, 3, 4, 5, 6, 7, 8};
        out.setFieldBytes(52, pin);
        out.setFieldBytes(64, new byte[]{9, 9, 9, 9, 9, 9, 9, 9});
        // Message type 0200 in BCD gives 0x02 0x00. The first bitmap byte 0x70 is 0111 0000: the
        // secondary-bitmap bit is clear, since no field above 64 is set, and the bits for fields
        // 2, 3 and 4 are on.
        byte[] raw = out.pack();
        // 11 header bytes, then the message type in BCD and the bitmap (fields 2, 3, 4 in the first byte)
        assertEquals(0x02, raw[11]);
        assertEquals(0x00, raw[12]);
        assertEquals(0x70, raw[13] & 0xff);

        Iso8583Packet in = new Iso8583Packet();
        in.unpack(raw);
        assertEquals("0200", in.getMessageId());
        assertEquals(PAN, in.getFieldString(2));
        assertEquals("000000012345", in.getFieldString(4));
        assertEquals("000123", in.getFieldString(11));
        assertEquals("898350212340001", in.getFieldString(42));
        assertArrayEquals(pin, in.getFieldBytes(52));
        assertEquals("可用余额不足", Iso8583Packet.describeResponseCode("51"));
        assertEquals("密码错", Iso8583Packet.describeResponseCode("55"));
    }

    @Test
    public void packetWithASecondaryBitmapPacksAndUnpacks() throws Exception {
        Iso8583Packet out = new Iso8583Packet();
        out.reset();
        out.setMessageId("0200");
        out.setFieldText(2, PAN);
        out.setFieldText(11, "000123");
        byte[] mac = {1, 2, 3, 4, 5, 6, 7, 8};
        out.setFieldBytes(128, mac);
        byte[] raw = out.pack();

        Iso8583Packet in = new Iso8583Packet();
        in.unpack(raw);
        assertEquals(PAN, in.getFieldString(2));
        assertEquals("000123", in.getFieldString(11));
        assertArrayEquals(mac, in.getFieldBytes(128));
    }

    @Test
    public void workKeysLoadThenPinBlockAndMacFollowTheStandards() throws Exception {
        // Double-length master and PIN keys, single-length MAC key; both work keys are encrypted
        // under the master with triple DES, and each check value is the first 4 bytes of
        // encrypting eight zero bytes under the clear key.
        byte[] master = hex("0123456789ABCDEFFEDCBA9876543210");
        byte[] macKey = hex("1122334455667788");
        byte[] pinKey = hex("A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8");
        byte[] encMac = ecb("DESede", master, macKey);
        byte[] encPin = ecb("DESede", master, pinKey);
        byte[] macKcv = Arrays.copyOf(ecb("DES", macKey, new byte[8]), 4);
        byte[] pinKcv = Arrays.copyOf(ecb("DESede", pinKey, new byte[8]), 4);
        KeyManager.setMasterKey(0, master);
        KeyManager.setWorkKey(0, master);
        // Passing the PIN key's check value for the MAC key must be rejected with -3; the correct
        // pair must then load with 0.
        assertEquals(-3, KeyManager.deriveMacAndPinKeys(encMac, pinKcv, encPin, pinKcv, 0));
        assertEquals(0, KeyManager.deriveMacAndPinKeys(encMac, macKcv, encPin, pinKcv, 0));

        // ISO 9564 format 0: "06" + PIN padded with F, XOR 0000 + the 12 PAN digits before the check digit
        byte[] clear = xor(hex("06123456FFFFFFFF"), hex("0000" + "123456789012"));
        // Compared against the PIN key loaded above, so encryptPinBlock relies on
        // deriveMacAndPinKeys having succeeded first.
        assertArrayEquals(ecb("DESede", pinKey, clear), KeyManager.encryptPinBlock("123456", PAN));

        // ANSI X9.9: DES CBC over the data padded with zeros, last block
        byte[] data = "0200 12345678 000000012345".getBytes("US-ASCII");
        Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(macKey, "DES"), new IvParameterSpec(new byte[8]));
        // 26 data bytes padded with zeros to 32 make four blocks under a zero IV; bytes 24 to 31
        // are the last block.
        byte[] all = cbc.doFinal(Arrays.copyOf(data, 32));
        assertArrayEquals(Arrays.copyOfRange(all, 24, 32), KeyManager.calcMacX99(data));
    }

    private static byte[] ecb(String alg, byte[] key, byte[] data) throws Exception {
        byte[] k = key;
        // JCE DESede needs a 24-byte key, so a 16-byte key K1K2 is extended to K1K2K1 by repeating
        // its first 8 bytes.
        if (alg.equals("DESede") && key.length == 16) {
            k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
        }
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, alg));
        return c.doFinal(data);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        // Runs over a's length, so b must be at least as long.
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    private static byte[] hex(String s) {
        // Two characters per byte, either case; with an odd length the last character is dropped.
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }
}
