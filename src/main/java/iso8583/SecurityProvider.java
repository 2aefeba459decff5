/*
 * Contract for signing text with a timestamp and for encrypting bytes.
 */
package iso8583;

public interface SecurityProvider {

	byte[] sign(String signStr, String timeStamp);
	
	byte[] encrypt(byte[] bs);
}
