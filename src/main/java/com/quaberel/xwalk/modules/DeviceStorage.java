package com.quaberel.xwalk.modules;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The web app's items on the device's shared storage, a file each, named by its key, so that
 * they outlive a reinstall of the app.
 */
public class DeviceStorage {
    private final File folder;

    public DeviceStorage(Context context) {
        folder = new File(Environment.getExternalStorageDirectory(), "A1_Blagajna");
    }

    public String getItem(String key) throws IOException {
        File file = new File(folder, key);
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public void setItem(String key, String value) throws IOException {
        folder.mkdirs();
        Files.write(new File(folder, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
    }
}
