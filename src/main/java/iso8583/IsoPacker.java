/*
 * Builds and parses ISO 8583-style messages. Field values live as IsoField entries in a vector,
 * presence is tracked in the IsoHeader bitmap, and each field's layout comes from fieldSpecs,
 * indexed by field number minus one. Setters store the bytes and set the bit. pack writes the
 * packedHex prefix, the message id, the bitmap and then every set field from 2 to 128 through
 * packField. The unpack methods reverse that order through unpackField. The buffer field carries
 * the cursor shared by the append methods, packField and unpackField, so those helpers work only
 * after pack, packBody or an unpack method has assigned it.
 */
package iso8583;

import com.pos.utils.ByteBufferUtil;
import com.pos.utils.HexUtils;
import com.pos.utils.PayLog;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class IsoPacker {
	protected IsoHeader header = new IsoHeader();
	private Vector<IsoFieldSpec> fieldSpecs = null;
	private Vector<IsoField> fields = new Vector<IsoField>();
	/**
	 * Hex text of the header bytes that pack writes before the message id; half its length is the
	 * byte count that reorderHeader reads.
	 */
	protected String packedHex = "";
	private ByteBufferUtil buffer = null;
	
	public IsoPacker(Vector<IsoFieldSpec> fieldSpecs){
		this.fieldSpecs = fieldSpecs;
	}
	
	public void reset(){
		header.reset();
		fields.removeAllElements();
	}
	
	public void clearField(int field_no){
		header.clearBit(field_no);
	}
	
	public void setFieldText(int fieldId, String value) throws UnsupportedEncodingException{
		// An empty string returns without creating a field or setting its bit.
		if(0 >= value.length()) return;
		IsoField field = getOrCreateField(fieldId);
		byte[] tmp = value.getBytes("GBK");
		field.data = new byte[tmp.length];
		ByteBufferUtil buffer = new ByteBufferUtil(field.data);
		buffer.addbytes(tmp);
		header.setBit(fieldId);
	}
	
	public void setField(int fieldId, String value) throws UnsupportedEncodingException { setFieldText(fieldId, value); }

	public String getField(int fieldId) { return getFieldString(fieldId); }

	public void setMessageType(String messageId) { setMessageId(messageId); }

	public String getMessageType() { return getMessageId(); }

	public void setFieldBcd(int field_no, String value) throws UnsupportedEncodingException{
		IsoField field = getOrCreateField(field_no);
		byte[] tmp = HexUtils.hexStringToBytes(value);
		field.data = new byte[tmp.length];
		ByteBufferUtil buffer = new ByteBufferUtil(field.data);
		buffer.addbytes(tmp);
		header.setBit(field_no);
	}
	
	public void setMessageId(String messageId){
		header.messageId = messageId;
	}
	
	public String getMessageId(){
		return header.messageId;
	}
	
	/**
	 * Checks the field vector rather than the bitmap, so a field that clearField removed still
	 * counts here and getFieldBytes still returns it, while pack skips it.
	 */
	public boolean hasField(int field_no){
		for(int i = 0; i < fields.size(); i++){
			IsoField field = fields.elementAt(i);
			if(field.index == field_no)
				return true;
		}
		return false;
	}
	
	/**
	 * Linear search by field number; a miss appends a new entry whose data stays null until a
	 * caller fills it.
	 */
	private IsoField getOrCreateField(int field_no){
		IsoField field = null;
		for(int i = 0; i < fields.size(); i++){
			field = fields.elementAt(i);
			if(field.index == field_no){
				return field;
			}
		}
		field = new IsoField();
		field.index = field_no;
		fields.addElement(field);
		return field;
	}
	
	public void setFieldBytes(int field_no, byte value[]){
		IsoField field = getOrCreateField(field_no);
		field.data = new byte[value.length];
		ByteBufferUtil buffer = new ByteBufferUtil(field.data);
		buffer.addbytes(value);
		header.setBit(field_no);
	}
	
	public void setFieldBytesLength(int field_no, byte value[], int len){
		IsoField field = getOrCreateField(field_no);
		field.data = new byte[len];
		ByteBufferUtil buffer = new ByteBufferUtil(field.data);
		buffer.addbytes(value,0,len);
		header.setBit(field_no);		
	}
	
	public void setFieldHex(int field_no, byte value[]) {
		IsoField field = getOrCreateField(field_no);
		byte hex[] = HexUtils.hex2byte(value);
		field.data = new byte[hex.length];
		ByteBufferUtil buffer = new ByteBufferUtil(field.data);
		buffer.addbytes(hex);
		header.setBit(field_no);
	}
	
	private IsoField findField(int field_no) {
		for(int i = 0; i < fields.size(); i++){
			IsoField field = fields.elementAt(i);
			if(field.index == field_no)
				return field;
		}
		return null;
	}
	
	public byte[] getFieldBytes(int field_no) {
		IsoField field = findField(field_no);
		return (null != field) ? field.data : null;
	}
	
	public int getFieldLength(int field_no) {
		IsoField field = findField(field_no);
		return (null != field) ? field.data.length : 0;	
	}
	
	public byte[] getFieldHex(int field_no)  {
		IsoField field = findField(field_no);
		if(null == field || null == field.data) return null;
		// The result has two characters per stored byte.
		byte[] buffer = new byte[field.data.length * 2];
		ByteBufferUtil.BcdToAscii(buffer, 0, field.data, 0, field.data.length * 2, 0);
		return buffer;
	}
	
	public void appendPackedHex() throws UnsupportedEncodingException{
		
		byte[] header =  HexUtils.hexStringToBytes(packedHex);
		buffer.addbytes(header);
		
		return;
	}
	
	public void appendMessageId() throws UnsupportedEncodingException{
		byte[] tmp = HexUtils.hexStringToBytes(header.messageId);
		buffer.addbytes(tmp);
	}
	
	/**
	 * Reads packedHex.length()/2 bytes from the buffer, which moves the cursor to the message id.
	 * The hex text is split as 2 characters of length, 4 of source and 4 of destination, so
	 * packedHex must hold at least 10 hex characters or substring throws.
	 */
	public void reorderHeader(int pos) throws UnsupportedEncodingException, IsoException{
		String lenTPDU = "";
		String srcTPDU = "";
		String desTPDU = "";
		String len = "";
		lenTPDU = buffer.getHexString(packedHex.length()/2);
		srcTPDU = lenTPDU.substring(2, 6);
		desTPDU = lenTPDU.substring(6, 10);
		len = lenTPDU.substring(0, 2);
		String rem = lenTPDU.substring(10, packedHex.length());
		// the swapped form is built but not kept; the header is stored as read
		new StringBuilder(len).append(desTPDU).append(srcTPDU).append(rem).toString();
		
		// packedHex becomes the header just read, so a later pack emits that same header again.
		packedHex = lenTPDU;
	}
	
	/**
	 * Puts the tens digit in the high nibble and the units digit in the low nibble, so 42 becomes
	 * 0x42. Only 0 to 99 fit: 123 gives (12 << 4) | 3 = 0xC3.
	 */
	public static byte toBcdByte(int num){
		int ret=0;
		int mod=num%10;
		ret=mod; 
		mod=(num/10)<<4;
		ret=ret|mod; 
		return (byte)(ret & 0xff);
		
	}
	
	public static int bcdToInt(byte bcd){
		// Widens the byte to 0..255 and then computes high nibble * 10 + low nibble; for example
		// 0x99, which is -103 as a byte, becomes 153 and then 99.
		return ((((int)bcd < 0) ? (int)bcd + 256 : (int)bcd) >> 4) * 10 + ((((int)bcd < 0) ? (int)bcd + 256 : (int)bcd) & 15);
	}
	
	public void packField(IsoFieldSpec spec, IsoField field){
		int length = field.data.length;
		// Fixed fields always use the spec length, and variable ones are capped at it.
		if(0 == spec.lengthType){
			length = spec.length;			
		}else {
			if(length > spec.length)
				length = spec.length;
		}
		// LLVAR writes one BCD length byte. LLLVAR writes length/100 as a plain byte and then the
		// remainder as BCD, so 123 becomes 0x01 0x23.
		switch(spec.lengthType){
		case 1:
			buffer.addbyte(toBcdByte(length));
			break;
		case 2:
			buffer.addbyte((byte)(length/100));
			buffer.addbyte(toBcdByte(length%100));
			break;
		}
		// Type bit 0x04 packs digit characters two per byte, so the length prefix above counts
		// digits, not bytes.
		if(0x04 == (spec.type & 0x04)){ 
			int length_after = 0;
			byte[] tmp_value;

			// An odd digit count gets an ASCII '0' pad, on the left when type bit 0x02 is set and
			// otherwise on the right: "123" left-padded becomes "0123" and packs to 0x01 0x23.
			if(field.data.length % 2 != 0) {
				tmp_value = new byte[field.data.length + 1];	
				if( 0x02 == (spec.type & 0x02)) {
					tmp_value[0] = 0x30;
					System.arraycopy(field.data, 0, tmp_value, 1, field.data.length);				
				}else {
					tmp_value[field.data.length] = 0x30;
					System.arraycopy(field.data, 0, tmp_value, 0, field.data.length);
				}
				length_after = (field.data.length + 1) / 2;
			}else {
				tmp_value = new byte[field.data.length];
				System.arraycopy(field.data, 0, tmp_value, 0, field.data.length);
				length_after = field.data.length / 2;
			}
			
			byte[] hex = HexUtils.hex2byte(tmp_value);
			buffer.addbytes(hex,0,length_after);
		}else {
			buffer.addbytes(field.data,0,length);
		}
	}
	
	public void unpackField(int index, IsoFieldSpec spec, IsoField field) {
		int length = 0;
		if(0 == spec.lengthType)
			length = spec.length;
		// Case 2 deliberately falls through to case 1: the first byte gives the hundreds and the
		// second gives tens and units, so 0x01 0x23 yields 100 + 23 = 123.
		switch(spec.lengthType){
		case 2:
			int leng2 = buffer.getbyte();
			length += bcdToInt((byte)((leng2 < 0) ? leng2 + 256 : leng2)) * 100;
		case 1:
			int len1 = buffer.getbyte();
			length += bcdToInt((byte)((len1 < 0) ? len1 + 256 : len1));
			break;
		}
		
		if(0x04 == (spec.type & 0x04)) {
			// An odd digit count still occupies (n+1)/2 bytes; for example 5 digits read 3 bytes
			// and decode to 5 characters, and the left-pad flag is passed on to BcdToAscii.
			if(length % 2 != 0) {
				length = (length + 1) / 2;
				byte[] tmp = buffer.getbytes(length);
				field.data = new byte[(length)*2 - 1];
				ByteBufferUtil.BcdToAscii(field.data, 0, tmp, 0, (length)*2 - 1, spec.type & 0x02);				
			}else {
				length = length / 2;
				byte[] tmp = buffer.getbytes(length);
				field.data = new byte[(length)*2];
				ByteBufferUtil.BcdToAscii(field.data, 0, tmp, 0, (length)*2, 0);				
			}
		}else {
			// Non-BCD fields are copied out as raw bytes of the decoded length.
			field.data = buffer.getbytes(length);	
		}
	}

	/**
	 * Field numbers 1 to 128 map to vector positions 0 to 127, so fieldSpecs needs an entry for
	 * every field that is set; out-of-range numbers return null.
	 */
	private IsoFieldSpec getFieldSpec(int field_no) {
		if(field_no < 1 || field_no > 128) return null;
		return fieldSpecs.elementAt(field_no - 1);
	}

	/**
	 * The order matters. reorderHeader consumes the header first, the message id is read as 2
	 * bytes of hex, and then 8 bitmap bytes are read. If their top bit is set, the cursor rewinds
	 * and all 16 bytes are read.
	 */
	public void unpackAt(byte[] buff, int pos) throws UnsupportedEncodingException, IsoException{
		buffer = new ByteBufferUtil(buff);
		reorderHeader(pos);
		reset();
		ByteBufferUtil.DebugHex("dat=",buff);
		header.messageId = buffer.getHexString(2);
		byte[] tmp = buffer.getbytes(8);
		if(0x80 == (0x80 & tmp[0])){ 
			buffer.movCur(-8);
			tmp = buffer.getbytes(16);
			System.arraycopy(tmp, 0, header.bitmap, 0, 16);
			header.hasSecondaryBitmap = true;
		}else
			System.arraycopy(tmp, 0, header.bitmap, 0, 8);

		// The loop starts at 2 because bit 1 only flags the secondary bitmap.
		for(int i = 2; i <= 128; i++){
			if(header.isBitSet(i)){
				System.out.println("UnPackIsoData begin : " + i);
				if(i==62){
					System.out.println("debug"); 
				}
				IsoField field = getOrCreateField(i);
				IsoFieldSpec spec = getFieldSpec(i);
				System.out.println("UnPackIsoData once!");
				unpackField(i, spec, field);
				System.out.println("UnPackIsoData once!!");
				System.out.println("["+i+"] len:"+field.data.length);
			}
		}
	}
	
	/**
	 * Skips hdrLen bytes directly instead of calling reorderHeader, so packedHex keeps its current
	 * value.
	 */
	public void unpackFrom(byte[] buff, int hdrLen, int off) throws UnsupportedEncodingException, IsoException{
		buffer = new ByteBufferUtil(buff);
		buffer.movCur(hdrLen);
		reset();

		header.messageId = buffer.getHexString(2);
		PayLog.debug("MSGID:"+header.messageId);
		byte[] tmp = buffer.getbytes(8);
		if(0x80 == (0x80 & tmp[0])){
			buffer.movCur(-8);
			tmp = buffer.getbytes(16);
			System.arraycopy(tmp, 0, header.bitmap, 0, 16);
			header.hasSecondaryBitmap = true;
		}else
			System.arraycopy(tmp, 0, header.bitmap, 0, 8);
				
		PayLog.debug("BITMAP:"+HexUtils.toHex(tmp));
		
		for(int i = 2; i <= 128; i++){
			if(header.isBitSet(i)){
				PayLog.debug("UnPackIsoData begin : " + i);
				if(i==62){
					PayLog.debug("debug feild 62"); 
				}
				IsoField field = getOrCreateField(i);
				IsoFieldSpec spec = getFieldSpec(i);
				PayLog.debug("UnPackIsoData once!");
				unpackField(i, spec, field);
				PayLog.debug("UnPackIsoData once!!");
				PayLog.debug("Feild[" + i + "] len: " + field.data.length);
			}
		}
	}
	
	public void unpack(byte[] buff) throws UnsupportedEncodingException, IsoException{
		unpackAt(buff, 0);
	}
	
	/**
	 * Output is assembled in a fixed 4096-byte buffer and then trimmed to the cursor position.
	 */
	public byte[] pack() throws UnsupportedEncodingException{
		byte buff[] = new byte[4096];
		buffer = new ByteBufferUtil(buff);
		appendPackedHex();
		appendMessageId();
		
		buffer.addbytes(header.bitmap, 0, (header.hasSecondaryBitmap) ? 16 : 8);
		
		// Fields are written in ascending number order, matching the order the unpack methods read
		// them.
		for(int i = 2; i <= 128; i++){
			if(header.isBitSet(i)){
				IsoField field = getOrCreateField(i);
				IsoFieldSpec spec = getFieldSpec(i);
				System.out.println("[["+i+"]] len:"+field.data.length);
				packField(spec, field);
			}
		}
		
		byte[] packet = new byte[buffer.getCurIndex()];
		System.arraycopy(buff, 0, packet, 0, buffer.getCurIndex());
		return packet;
	}
	
	/**
	 * Same layout as pack but without the packedHex prefix.
	 */
	public byte[] packBody() throws UnsupportedEncodingException{
		byte buff[] = new byte[4096];		
		buffer = new ByteBufferUtil(buff);
		appendMessageId();		
		buffer.addbytes(header.bitmap, 0, (header.hasSecondaryBitmap) ? 16 : 8);
		
		for(int i = 2; i <= 128; i++){
			if(header.isBitSet(i)){
				IsoField field = getOrCreateField(i);
				IsoFieldSpec spec = getFieldSpec(i);
				PayLog.debug("Feild[" + i + "] len:" + field.data.length);
				packField(spec, field);
			}
		}
	
		
		byte[] packet = new byte[buffer.getCurIndex()];
		System.arraycopy(buff, 0, packet, 0, buffer.getCurIndex());
		return packet;
	}
	
	/**
	 * Returns null when the field is missing, has no data, or cannot be decoded as text.
	 */
	public String getFieldString(int fieldId) {
		IsoField field = findField(fieldId);
		if(null == field || null == field.data) return null;
		ByteBufferUtil buffer = new ByteBufferUtil(field.data);
		try {
			return buffer.getString(field.data.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the field's stored bytes as hex text, for example for fields set through
	 * setFieldBcd.
	 */
	public String getFieldHexString(int fieldId) {
		IsoField field = findField(fieldId);
		if(null == field || null == field.data) return null;
		ByteBufferUtil buffer = new ByteBufferUtil(field.data);
		try {
			return buffer.getHexString(field.data.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
