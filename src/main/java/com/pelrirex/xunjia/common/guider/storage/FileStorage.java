package com.pelrirex.xunjia.common.guider.storage;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;

import java.io.File;

/** Folders and files of the app's own storage (external files folder, else internal files). */
public class FileStorage {

    private static FileStorage instance;

    public static synchronized FileStorage getInstance() {
        if (instance == null) {
            instance = new FileStorage();
        }
        return instance;
    }

    private File root() {
        Context c = AppUtils.getContext();
        File r = c == null ? null : c.getExternalFilesDir(null);
        if (r == null && c != null) {
            r = c.getFilesDir();
        }
        return r;
    }

    /** Makes the folder (relative to the storage root) if it is not there. */
    public File makeDir(String dir) {
        File d = new File(root(), dir);
        d.mkdirs();
        return d;
    }

    /** A file in the folder (the folder is made when missing). */
    public File getFile(String dir, String name) {
        return new File(makeDir(dir), name);
    }
}
