/*
 * Wraps file operations for an Android app, resolving relative paths against the app's internal
 * files directory that is captured at construction. The path-based methods build File objects
 * under filesRoot and hand them to the File-based helpers. In those helpers a move is a copy
 * followed by a delete, and the tree operations recurse once per child. The shared instance exists
 * only after init(Context) runs; until then getInstance returns null.
 */
package iso8583;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStore {
	public String externalRoot;
	public String filesRoot;
	public String cacheDir;
	private Context context;
	
	/**
	 * Set only by init, and each init call replaces it with a new instance.
	 */
	private static FileStore __instance = null;
	
	public static FileStore getInstance() {
        return __instance;
    }
	
	public static void init(Context context) {
        __instance = new FileStore(context);
    }
	
	public FileStore(Context Ctx) {
		this.context = Ctx;
		
		// Each root ends in "//", and java.io.File collapses the doubled separator, so filesRoot +
		// "a.txt" resolves to a single-separator path inside the files directory.
		externalRoot = Environment.getExternalStorageDirectory().getPath() + "//";
		filesRoot = context.getFilesDir().getPath() + "//";
		cacheDir = context.getCacheDir().getPath() + "//";
	}
	
	public File createFile(String path) throws IOException {
		File newFile = new File(filesRoot + path);
		// createNewFile leaves an existing file untouched and its boolean result is not used, so
		// the returned File may name a file that was already there.
		newFile.createNewFile();
		return newFile;
	}
	
	public File createDirectory(String path) {
		File newDir = new File(filesRoot + path);
		// mkdir creates only the last path component, so every parent directory must already
		// exist.
		newDir.mkdir();
		return newDir;
	}

	public boolean deleteFile(String path) {
		File file = new File(filesRoot + path);
		return deleteFileObject(file);
	}
	
	public boolean deleteDirectory(String path) {
		File file = new File(filesRoot + path);
		return deleteTree(file);
	}
	
	public boolean renameFile(String oldname, String newname) {
		File oldfile = new File(filesRoot + oldname);
		File newfile = new File(filesRoot + newname);
		return oldfile.renameTo(newfile);
	}

	public boolean copyFile(String srcFilePath, String dstFilePath) throws IOException {
		File srcFile = new File(filesRoot + srcFilePath);
		File dstFile = new File(filesRoot + dstFilePath);
		return copyFileObject(srcFile, dstFile);
	}

	public boolean copyDirectory(String srcDirPath, String dstDirPath) throws IOException {
		File srcDir = new File(filesRoot + srcDirPath);
		File dstDir = new File(filesRoot + dstDirPath);
		return copyTree(srcDir, dstDir);
	}

	public boolean moveFile(String fromPath, String toPath) throws IOException {
		File txtFile = new File(filesRoot + fromPath);
		File selText = new File(filesRoot + toPath);
		return moveFileObject(txtFile, selText);
	}
	
	public boolean moveDirectory(String fromPath, String toPath) throws IOException {
		File txtDir = new File(filesRoot + fromPath);
		File selDir = new File(filesRoot + toPath);
		return moveTree(txtDir, selDir);
	}
	
	/**
	 * These three use Context's private-file API, so path is a file name in the app's files
	 * directory rather than a path joined to filesRoot; MODE_PRIVATE replaces existing content,
	 * while MODE_APPEND adds to it.
	 */
	public OutputStream openWrite(String path) throws IOException {
		return context.openFileOutput(path, Context.MODE_PRIVATE);
	}
	
	public OutputStream openAppend(String path) throws IOException {
		return context.openFileOutput(path, Context.MODE_APPEND);
	}
	
	public InputStream openRead(String path) throws IOException {
		return context.openFileInput(path);
	}

	public boolean deleteFileObject(File file) {
		// Directories are refused, so a directory is only ever removed through deleteTree.
		if (file.isDirectory()) {
			return false;
		}
		return file.delete();
	}

	/**
	 * Deletes children depth first, because File.delete removes only empty directories, and then
	 * deletes the directory itself. Returns true whenever the starting directory existed, whatever
	 * the individual deletes did, and false for null, missing or plain-file input.
	 */
	public boolean deleteTree(File file) {
		if (file != null && file.exists() && !file.isFile()) {
			File[] files = file.listFiles();
			for (File sonFile : files) {
				if (sonFile.isFile()) {
					sonFile.delete();
				} else if (sonFile.isDirectory()) {
					deleteTree(sonFile);
				}
			}
			file.delete();
			return true;
		}
		return false;
	}

	public boolean copyFileObject(File srcFile, File dstFile)
			throws IOException {
		if (srcFile.isDirectory() || dstFile.isDirectory()) {
			return false;
		}
		// The nested finally blocks close the output before the input, and the input is still
		// closed if opening the output throws.
		FileInputStream fis = new FileInputStream(srcFile);
		try {
			FileOutputStream fos = new FileOutputStream(dstFile);
			try {
				int readLen = 0;
				byte[] buf = new byte[1024];
				while ((readLen = fis.read(buf)) != -1) {
					fos.write(buf, 0, readLen);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} finally {
			fis.close();
		}
		return true;

	}

	public boolean copyTree(File srcDir, File dstDir) throws IOException {
		// Both arguments must already be directories and the destination is never created here,
		// which is why each subdirectory is made with mkdir before the recursive call.
		if (srcDir.isDirectory() && dstDir.isDirectory()) {
			if (!dstDir.exists()) {
				return false;
			}
			/* listFiles的调用最好在isDirectory确定之后，否则报空 */
			File[] files = srcDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					File dstFile = new File(dstDir.getPath() + "//"
							+ files[i].getName());
					// Results for individual files and subdirectories are not checked, so true
					// only means the top-level directories passed the check.
					copyFileObject(files[i], dstFile);
				} else if (files[i].isDirectory()) {
					File subSrcDir = files[i];
					File subDstDir = new File(dstDir.getPath() + "//"
							+ files[i].getName());
					subDstDir.mkdir();
					copyTree(subSrcDir, subDstDir);
				}
			}
		} else {
			return false;
		}
		return true;

	}

	public boolean moveFileObject(File srcFile, File dstFile)
			throws IOException {
		// The source is deleted only after a successful copy, and the result of that delete does
		// not change the return value.
		if (!copyFileObject(srcFile, dstFile)) {
			return false;
		}
		deleteFileObject(srcFile);
		return true;
	}

	/**
	 * Moves the contents but keeps srcDir itself; each emptied subdirectory is removed by
	 * deleteTree after its recursive move.
	 */
	public boolean moveTree(File srcDir, File dstDir) throws IOException {
		if (srcDir.isDirectory() && dstDir.isDirectory()) {
			File[] files = srcDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					File dstFile = new File(dstDir.getPath() + "//"
							+ files[i].getName());
					moveFileObject(files[i], dstFile);
					deleteFileObject(files[i]);
				} else if (files[i].isDirectory()) {
					File subSrcDir = files[i];
					File subDstDir = new File(dstDir.getPath() + "//"
							+ files[i].getName());
					subDstDir.mkdir();
					moveTree(subSrcDir, subDstDir);
					deleteTree(files[i]);
				}
			}
		} else {
			return false;
		}
		return true;

	}
}
