/*
 * Resolves the module's folders under a gdc directory at the external storage root, one subfolder
 * per DirType, through one lazily made shared instance.
 */
package com.pelrirex.gdc.app;

import android.os.Environment;

import java.io.File;

/**
 * The module's folders on external storage (cache, screenshots); a folder is created when first
 * asked for.
 */
public class StorageDirs {
    public enum DirType {
        CACHE("cache"), SCREENSHOT("screenshot");

        final String folder;

        DirType(String folder) {
            this.folder = folder;
        }
    }

    private static StorageDirs instance;

    private final File root;

    private StorageDirs(File root) {
        this.root = root;
    }

    public static synchronized StorageDirs getInstance() {
        if (instance == null) {
            instance = new StorageDirs(new File(Environment.getExternalStorageDirectory(), "gdc"));
        }
        return instance;
    }

    /**
     * Builds root plus folder on each call, so CACHE gives the gdc/cache folder; mkdirs also makes
     * a missing gdc parent.
     */
    public File getDir(DirType type) {
        File dir = new File(root, type.folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
