/*
 * Robolectric tests of the start's copy of the saved buffer into the app's safe database. The
 * buffer comes from the old database file on shared storage. The outcome shows in the flag the
 * start writes: NO_DB without an old file, SB_EMPTY for an empty list, and a value starting with
 * MIGRATED: for a filled list.
 */
package com.quaberel.xwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.quaberel.xwalk.modules.SQLDatabase;
import com.quaberel.xwalk.modules.utils.UpgradeDb;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's migration of the safe DB of older versions from shared storage. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDbTest {
    static final String FULL = "{\"list\":[{\"id\":1}]}";

    /**
     * Writes the given buffer into the old database file, creating the file if needed.
     */
    static SQLDatabase oldDb(String savebuffer) {
        SQLDatabase db = new SQLDatabase(new File(Environment.getExternalStorageDirectory(),
                "A1_Blagajna/database/QuaberelSafeDB"));
        db.setItem(UpgradeDb.KEY_SAVEBUFFER, savebuffer);
        return db;
    }

    static SQLDatabase safeDb() {
        return new SQLDatabase(RuntimeEnvironment.getApplication(), "QuaberelSafeDB");
    }

    @Test
    public void noOldDb() {
        AppTest.start();
        assertEquals("NO_DB", safeDb().getItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG));
    }

    @Test
    public void oldDbWithEmptyList() {
        oldDb("{\"list\":[]}").close();
        AppTest.start();
        assertEquals("SB_EMPTY", safeDb().getItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG));
    }

    @Test
    public void fullSaveBufferMigratesOnce() {
        oldDb(FULL).close();
        AppTest.start();

        SQLDatabase safe = safeDb();
        String flag = safe.getItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG);
        assertTrue(flag.startsWith("MIGRATED:"));
        assertEquals(FULL, safe.getItem(UpgradeDb.KEY_SAVEBUFFER));
        SQLDatabase old = oldDb("{\"list\":[{\"id\":2}]}");
        // Migration also left the old buffer under backup_savebuffer in the old file.
        assertEquals(FULL, old.getItem("backup_savebuffer"));
        old.close();

        // A second start, with the old buffer now changed, keeps the flag and the migrated value.
        AppTest.start();
        assertEquals(flag, safe.getItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG));
        assertEquals(FULL, safe.getItem(UpgradeDb.KEY_SAVEBUFFER));
    }

    @Test
    public void newDbWithFullSaveBufferIsLeftAlone() {
        safeDb().setItem(UpgradeDb.KEY_SAVEBUFFER, FULL);
        SQLDatabase old = oldDb("{\"list\":[{\"id\":2}]}");
        AppTest.start();
        // A filled buffer already in the new database stops the migration before any flag is
        // written, and the old file keeps its value.
        assertNull(safeDb().getItem(UpgradeDb.KEY_SAVEBUFFER_MIGRATED_FLAG));
        assertEquals("{\"list\":[{\"id\":2}]}", old.getItem(UpgradeDb.KEY_SAVEBUFFER));
    }
}
