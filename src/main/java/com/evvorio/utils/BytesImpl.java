package com.evvorio.utils;

import com.pos.utils.ByteBufferUtil;

/** A byte cursor (see ByteBufferUtil) plus a debug dump of part of an array. */
public class BytesImpl extends ByteBufferUtil {

    public BytesImpl(byte[] buf) {
        super(buf);
    }

    public static void DebugHex(String title, byte[] data, int offset, int length) {
        DebugHex(title, java.util.Arrays.copyOfRange(data, offset, offset + length));
    }
}
