package com.dralabex.module.common.file;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.dralabex.module.common.LibCommonCtx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volumes: the primary one and every mounted one.
 */
public class FileStorageSys {

    private static final FileStorageSys INSTANCE = new FileStorageSys();

    public static FileStorageSys getInstance() {
        return INSTANCE;
    }

    public String getStoragePrimary() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Root paths of the mounted volumes, the primary one first. */
    public List<String> getStorageListAvailable() {
        List<String> list = new ArrayList<>();
        list.add(getStoragePrimary());
        StorageManager sm = (StorageManager) LibCommonCtx.getInstanceApp().getSystemService(Context.STORAGE_SERVICE);
        if (sm != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                File dir = volume.getDirectory();
                if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())
                        && !list.contains(dir.getAbsolutePath())) {
                    list.add(dir.getAbsolutePath());
                }
            }
        }
        return list;
    }
}
