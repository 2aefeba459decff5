// Stand-in for the Landi mPOS SDK's TLV helper (com.landicorp.mpos.util.TlvUtils): parses BER-TLV data
// into a table keyed by the tag's hex text, and packs elements back into bytes.
package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

public class TlvUtils {

    public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
        Hashtable<String, BERTLV> table = new Hashtable<String, BERTLV>();
        if (data == null) {
            return table;
        }
        int pos = 0;
        while (pos < data.length) {
            int start = pos;
            if (data[pos] == 0x00 || data[pos] == (byte) 0xFF && pos + 1 >= data.length) {
                pos++;
                continue;
            }
            if ((data[pos++] & 0x1F) == 0x1F) {
                while (pos < data.length && (data[pos] & 0x80) != 0) {
                    pos++;
                }
                pos++;
            }
            if (pos >= data.length) {
                break;
            }
            String tag = ByteUtils.byte2hex(data, start, pos - start);
            int len = data[pos++] & 0xFF;
            if (len == 0x81) {
                len = data[pos++] & 0xFF;
            } else if (len == 0x82) {
                len = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
                pos += 2;
            }
            if (pos + len > data.length) {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, pos, value, 0, len);
            pos += len;
            table.put(tag, new BERTLV(tag, value));
        }
        return table;
    }

    public static byte[] pack(List<BERTLV> tlvs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (BERTLV tlv : tlvs) {
            byte[] b = tlv.toBytes();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }
}
