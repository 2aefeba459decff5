package iso8583;

public class IsoFieldSpec {
	public int length = 0;
	public int type = 0;        // bit1=左补0 bit2=使用BCD保存
	public int lengthType = 0;  // 0代表定长 1代表LLVAR 2代表LLLVAR
}
