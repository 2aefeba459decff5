package finance;

/** A MAC calculator that a transaction can be given instead of the reader. */
public interface BinaryCodec {
    /** MAC (hex) of the message given as hex. */
    String calculateMacHex(String hexData);

    byte[] calculateMac(byte[] data);
}
