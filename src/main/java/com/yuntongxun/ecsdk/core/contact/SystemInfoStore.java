/*
 * Keeps a process-wide map from int keys to values, saved with Java serialization to
 * systemInfo.cfg in the internal ECSDK_Msg folder. getInstance creates the single instance lazily
 * and also ensures that folder exists. The constructor loads the map from the file, and each put
 * rewrites the whole file.
 */
package com.yuntongxun.ecsdk.core.contact;

import com.yuntongxun.ecsdk.core.log.ECLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SystemInfoStore {

    public final Object get(int keyName) {
        return values.get(keyName);
    }

    /**
     * defValue is returned both for a missing key and for a key stored with null.
     */
    public final Object getOrDefault(int keyName, String defValue) {
        Object o = get(keyName);
        return o == null ? defValue : o;
    }

    /**
     * The in-memory map changes first. If writing fails the IOException is only logged, so the map
     * and the file can differ until the next successful put. Values must be Serializable for the
     * write to succeed.
     */
    public final void put(int keyName, Object var) {
        values.put(keyName, var);

        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(values);
            oos.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            ECLogger.errorWithThrowable(TAG, e, "get IOException");
        }
    }

    private static SystemInfoStore instance = null;
    private static final String TAG = ECLogger.tagFor(SystemInfoStore.class);
    private Map<Integer, Object> values = null;
    private String filePath;

    /**
     * A missing file is created and, like an empty file, gives a new map. Any failure, including a
     * file that is unreadable or not a map, also falls back to an empty map, and the stored values
     * are lost.
     */
    private SystemInfoStore(String xmlName) {
        this.filePath = xmlName;
        try {
            File cfg = new File(this.filePath);
            if (!cfg.exists()) {
                cfg.createNewFile();
            }
            if (cfg.length() == 0) {
                this.values = new HashMap<Integer, Object>();
            } else {
                FileInputStream fis = new FileInputStream(cfg);
                ObjectInputStream ois = new ObjectInputStream(fis);
                this.values = (Map<Integer, Object>) ois.readObject();
                ois.close();
                fis.close();
            }

        } catch (Exception e) {
            this.values = new HashMap<Integer, Object>();
        }
    }

    public static SystemInfoStore getInstance() {
        if (instance == null) {
            instance = new SystemInfoStore(StoragePaths.internalMsgDir + "systemInfo.cfg");
        }

        // This check runs on every call, not only when the instance is created.
        java.io.File msgFile = new java.io.File(StoragePaths.internalMsgDirPath);
        if (!msgFile.exists()) {
            msgFile.mkdir();
        }
        return instance;
    }
}
