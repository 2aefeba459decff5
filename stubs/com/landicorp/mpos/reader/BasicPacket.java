// Stand-in for the Landi mPOS SDK's packet base (com.landicorp.mpos.reader.BasicPacket): a request or
// reply that turns into bytes and back.
package com.landicorp.mpos.reader;

public abstract class BasicPacket {
    public abstract byte[] toBytes() throws Exception;

    public abstract BasicPacket fromBytes(byte[] data);
}
