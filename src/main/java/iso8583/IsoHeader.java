/*
 * Holds a message's id and a 16-byte bitmap in which field n maps to byte (n-1)/8 and mask 0x80 >>
 * ((n-1)%8), with bit 1 marking a secondary bitmap.
 */
package iso8583;

public class IsoHeader {
	public int mode = 0;
	public String messageId = "";
	public String label = "";
	public byte[] bitmap  = new byte[16];
	public boolean hasSecondaryBitmap = false;
	
	public boolean isBitSet(int field_no){
		if(field_no > 0 && field_no <= 128){
			field_no -= 1;
			// Field 11 gives index 10, so byte 1 and mask 0x20; field 65 gives byte 8 and mask
			// 0x80.
			int temp = 128 >> (field_no % 8);
			return ((bitmap[field_no/8] & 0xff & temp) == temp);
		}
		return false;
	}
	
	public void clearBit(int field_no){
		if(0 >= field_no || 128 < field_no) return;
		if(64 < field_no && hasSecondaryBitmap){
			bitmap[0] |= 0x80;
		}
		field_no -= 1;
		bitmap[field_no/8] &= ~(128 >> (field_no % 8));
	}
	
	public void setBit(int field_no){
		if(0 >= field_no || 128 < field_no) return;
		// Any field above 64 also sets bit 1 and the flag, so that pack emits all 16 bitmap bytes.
		if(64 < field_no){
			hasSecondaryBitmap = true;
			bitmap[0] |= 0x80;
		}
		field_no -= 1;
		bitmap[field_no/8] |= (128 >> (field_no % 8));
	}
	
	public void reset(){
	}
}
