/*
 * Keeps at most one pending reversal record as GB2312 text in reverse.txt under the FileStore
 * cache directory. saveReverseData creates or overwrites the file and readReverseData returns its
 * text. hasReverseData reports whether non-blank content exists, resetReverseFile blanks the file
 * to two spaces and clearReverseData deletes it. A blanked file is treated as no reversal, because
 * hasReverseData trims the text and deletes the file when it is empty. The static reversalSaved
 * flag is set by a successful save and cleared by a successful clear.
 */
package finance;

import android.util.Log;

import com.pos.utils.ByteBufferUtil;

import iso8583.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReverseDataStore {

	private final String TAG = "TransData";
	/** 是否存在冲正 */
	private static boolean reversalSaved;

	private final String reverseFileName = "reverse.txt";
	
    public synchronized boolean hasReverseData() {
        // 读取失败时仍视为存在冲正数据
        boolean  bHasRevsersal = true;
        File f = new File(FileStore.getInstance().cacheDir + reverseFileName);
        if(!f.exists()){
            return false;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // available() is taken as the full file length, and a single read call is expected to
            // fill the buffer.
            int nLen = fis.available();
            byte[] bRevData = new byte[nLen];

            fis.read(bRevData, 0, nLen);
            ByteBufferUtil bb = new ByteBufferUtil(bRevData);
            String sRevTxt = bb.getString(bRevData.length);
            sRevTxt = sRevTxt.trim();
            
            fis.close();
            
            if(sRevTxt.isEmpty()) { //若是空行，则删除，当无冲正数据
                f.delete();
                bHasRevsersal = false;
            } else
                bHasRevsersal = true;
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        
        return bHasRevsersal;
    }
	
	/**
	 * 读取冲正交易文件
	 * 
	 * @return 冲正交易文件
	 */
	public synchronized String readReverseData() {
		// A missing file and any read exception both return "", so an empty result does not
		// distinguish "no record" from "read failed".
		FileStore cs = FileStore.getInstance();

		InputStream is = null;
		File f = new File(cs.cacheDir + reverseFileName);

		try {
			if (!f.exists()) {
				Log.v(TAG, "ReverseData Not Exists!");
				return "";
			}

			is = new FileInputStream(f);

			if (is == null) {
				Log.v(TAG, "ReverseData Open Faild!");
				if (is != null) {
					is.close();
				}
				return "";
			}

			int nLen = is.available();
			byte[] bRevData = new byte[nLen];

			is.read(bRevData, 0, nLen);
			ByteBufferUtil bb = new ByteBufferUtil(bRevData);
			String sRevTxt = bb.getString(bRevData.length);
			is.close();

			Log.v(TAG, "ReverseData:" + sRevTxt);
			return sRevTxt;

		} catch (Exception e) {
			Log.v(TAG, "ReverseData Read Exception!");
			return "";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * 保存冲正交易到文件
	 * 
	 */
	public boolean saveReverseData(String transData, boolean bOverWrite) {

		// Returns true only after the bytes are written. With bOverWrite false, an existing file
		// is left untouched and false is returned; any exception also yields false.
		FileStore cs = FileStore.getInstance();
		OutputStream fos = null;
		
		File f = new File(cs.cacheDir + reverseFileName);
		try {

			if (!f.exists()) {
				if (!f.createNewFile()) {
					return false;
				}
				boolean[] _ret = { false, false };
				_ret[0] = f.canWrite();
				_ret[1] = f.canRead();
			} else {
				if (!bOverWrite)
					return false; // 冲正文件已存在，但是不更新
			}

			fos = new FileOutputStream(f);
			if (fos == null) {
				return false;
			}

			// The text is encoded as GB2312 before writing, and the write replaces any previous
			// content of the file.
			byte[] bs = transData.getBytes("GB2312");
			fos.write(bs, 0, bs.length);
			reversalSaved = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	/*
     * 冲正文件内容重置
     */
	public String resetReverseFile(){
        try {
            File f = new File(FileStore.getInstance().cacheDir + reverseFileName);
            if(f.exists()) {
                FileOutputStream os = new FileOutputStream(f);
                try {
                    // Writes two spaces rather than leaving the file empty; hasReverseData later
                    // trims this to empty, reports no reversal and deletes the file.
                    os.write("  ".getBytes());
                } finally {
                    os.close();
                }
            } else {
                // The result is a status text rather than a flag: file missing, failure, or
                // success.
                return "文件不存在";
            }
        } catch (Exception e) {
            return "失败";
        }

        return "成功";
    }
	
	/**
	 * 清除冲正交易信息
	 */
	public synchronized boolean clearReverseData() {
		File f = null;
		f = new File(FileStore.getInstance().cacheDir + reverseFileName);
		// A file that is already absent counts as cleared. Only a failed delete returns false, and
		// in that case reversalSaved is left unchanged.
		if (f.exists()) {
			if (!f.delete()) {
				// 冲正文件删除失败
				Log.v(TAG, "clrReverseData File Del Faild!");
				return false;
			}

		}
		reversalSaved = false;

		return true;
	}

}
