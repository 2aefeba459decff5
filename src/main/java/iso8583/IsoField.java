/*
 * Holds one message field: its number and its stored bytes.
 */
package iso8583;

public class IsoField {
	public int index = 0;
	public byte[] data = null;
}
