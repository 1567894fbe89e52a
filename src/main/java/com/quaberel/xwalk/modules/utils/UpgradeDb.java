/*
 * Moves the save buffer, once, from an older database file on external storage into the given
 * database. `migrateSafeDB` records the outcome under a flag key: "NO_DB", "SB_EMPTY" or
 * "MIGRATED:" plus a millisecond timestamp. Once that flag exists, later calls return at once.
 * When the new database already has a full buffer, it returns without setting the flag, so the
 * check runs again on the next call. A migrated buffer is kept in the old database under
 * `backup_savebuffer`, and its original key there is deleted.
 */
package com.quaberel.xwalk.modules.utils;

import android.os.Environment;

import com.quaberel.xwalk.modules.SQLDatabase;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

public class UpgradeDb {
    public static String KEY_SAVEBUFFER = "savebuffer";
    public static String KEY_SAVEBUFFER_MIGRATED_FLAG = "savebuffer_a1_migrated";

    public static void migrateSafeDB(SQLDatabase newDB) {
        String imported = newDB.getItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG);

        if (imported != null) {
            // Already migrated
            return;
        }

        // A buffer already in the new database wins, so it is never overwritten by the old one.
        boolean hasFullSavebuffer = UpgradeDb.hasFullSaveBuffer(newDB);

        if (hasFullSavebuffer) {
            // New DB already has a save buffer
            return;
        }

        // old path
        String oldDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/A1_Blagajna/database/QuaberelSafeDB";

        File mFile = new File(oldDatabasePath);

        if (!(mFile.exists() && mFile.isFile())) {
            // Old DB doesn't exist
            newDB.setItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG, "NO_DB");
            return;
        }

        SQLDatabase oldDB = new SQLDatabase(mFile);

        hasFullSavebuffer = UpgradeDb.hasFullSaveBuffer(oldDB);

        if (!hasFullSavebuffer) {
            // DB hasn't got full savebuffer
            newDB.setItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG, "SB_EMPTY");
            oldDB.close();
            return;
        }

        String savebuffer = oldDB.getItem(KEY_SAVEBUFFER);
        newDB.setItem(KEY_SAVEBUFFER, savebuffer);
        newDB.setItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG, "MIGRATED:" + System.currentTimeMillis());

        oldDB.setItem("backup_savebuffer", savebuffer);
        oldDB.deleteItem(KEY_SAVEBUFFER);
        oldDB.close();
    }

    /**
     * A buffer counts as full only when it is a non-empty JSON string whose `list` entry holds at
     * least one element.
     */
    public static boolean hasFullSaveBuffer(SQLDatabase db) {
        String savebuffer = db.getItem(UpgradeDb.KEY_SAVEBUFFER);

        if(savebuffer == null || savebuffer.length() == 0) {
            return false;
        }

        Map<String,Object> savebufferDecodedInitial = (Map<String, Object>) JSONValue.parse(savebuffer);
        List<Object> saveBufferList = (List<Object>) savebufferDecodedInitial.get("list");
        if(saveBufferList == null || saveBufferList.isEmpty()) {
            return false;
        }

        return true;
    }
}
