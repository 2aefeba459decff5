/*
 * Declares a string encoding step and a byte-array encryption step for implementers.
 */
package finance;

public interface CryptoCodec {
	public String encodeData(String input);
	public byte[] encryptBytes(byte[] input);
}
