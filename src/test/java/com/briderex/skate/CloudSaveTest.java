/*
 * Exercises the activity's cloud-save and save-folder calls: before each test the process is
 * reset, S3StandIn is started on a temporary folder and the game is started, so uploaded keys
 * appear as files under that folder's endless_skater_premium directory. Uploads and downloads
 * finish asynchronously, so done() runs frames until the engine's saveComplete or loadComplete
 * callback has been recorded by ShadowSkateJNILib. It then returns the first such call and clears
 * the record for the next step. The local-file test needs no server and covers deletion by age,
 * date comparison, renaming and deleting.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briderex.standin.S3StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    SkateActivity a;
    File dir;
    File bucket;

    @Before
    public void setUp() throws Exception
    {
        GameHarness.resetProcess();
        S3StandIn.start(tmp.getRoot());
        a = GameHarness.start();
        dir = a.getFilesDir();
        // Uploaded keys become paths under this directory, e.g. key u1/Save00.bin is stored as
        // endless_skater_premium/u1/Save00.bin.
        bucket = new File(tmp.getRoot(), "endless_skater_premium");
    }

    @After
    public void tearDown() throws Exception
    {
        S3StandIn.stop();
    }

    /**
     * Creates parent directories first, so names with slashes such as u1/Save00.bin work, and sets
     * the modification time that the date rules compare.
     */
    private File write(File parent, String name, String text, long time) throws Exception
    {
        File f = new File(parent, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        f.setLastModified(time);
        return f;
    }

    private String read(File f) throws Exception
    {
        return Files.readString(f.toPath());
    }

    /**
     * frameUntil gives up after ten seconds, in which case get(0) on the empty list throws. The
     * reset clears the record so the next done() cannot see this call again.
     */
    private String done(String name)
    {
        GameHarness.frameUntil(() -> !ShadowSkateJNILib.callsTo(name).isEmpty());
        String call = ShadowSkateJNILib.callsTo(name).get(0);
        ShadowSkateJNILib.reset();
        return call;
    }

    /** J7: a save goes up to the bucket and comes back. */
    @Test
    public void saveGoesUpAndComesBack() throws Exception
    {
        File save = write(dir, "Save00.bin", "slot 0", System.currentTimeMillis());
        // The last argument is a request id echoed back in the callback, 3 here, which lets the
        // assertion tell which request finished.
        a.uploadGameSave("Save00.bin", "u1/Save00.bin", 3);
        assertEquals("saveComplete(3,true)", done("saveComplete"));
        assertEquals("slot 0", read(new File(bucket, "u1/Save00.bin")));
        // The slot name is passed without .bin, yet Save00.bin is removed, so the extension is
        // added by the callee.
        assertTrue(a.deleteGameSave("Save00"));
        assertFalse(save.exists());
        a.downloadGameSave("u1/Save00.bin", "Save00.bin", 3, false);
        assertEquals("loadComplete(3,true)", done("loadComplete"));
        assertEquals("slot 0", read(save));
    }

    /** J7: the date test keeps a newer local save; a missing key fails. */
    @Test
    public void downloadRules() throws Exception
    {
        long now = System.currentTimeMillis();
        File save = write(dir, "Save01.bin", "local", now);
        // The server copy is one day (86400000 ms) older than the local save.
        write(bucket, "k", "server", now - 86400000L);
        // With the date check on (true), the older server copy is refused: loadComplete reports
        // false, serverFileWasOlder is set and the local text stays.
        a.downloadGameSave("k", "Save01.bin", 4, true);
        assertEquals("loadComplete(4,false)", done("loadComplete"));
        assertTrue(a.serverFileWasOlder());
        assertEquals("local", read(save));
        // With the check off, the same key overwrites the local save and the older flag is
        // cleared.
        a.downloadGameSave("k", "Save01.bin", 5, false);
        assertEquals("loadComplete(5,true)", done("loadComplete"));
        assertFalse(a.serverFileWasOlder());
        assertEquals("server", read(save));
        // A key absent from the bucket fails and creates no local file.
        a.downloadGameSave("none", "Save02.bin", 6, false);
        assertEquals("loadComplete(6,false)", done("loadComplete"));
        assertFalse(new File(dir, "Save02.bin").exists());
    }

    /** J7: the save folder's files by date and extension, renamed and deleted. */
    @Test
    public void localFiles() throws Exception
    {
        // t is Sun, 13 Sep 2020 12:26:40 GMT (see DeviceTest), so Save03.bin sits one day after
        // Saturday's date and one day before Monday's.
        long t = 1600000000000L, now = System.currentTimeMillis();
        File old = write(dir, "old.tmp", "", now - 3 * 86400000L);
        File recent = write(dir, "new.tmp", "", now);
        File oldBin = write(dir, "Save03.bin", "s", t);
        // Only .tmp files older than two days go: old.tmp at three days is deleted, new.tmp is too
        // recent, and Save03.bin has another extension although it is years old.
        a.removeFilesWithExtOlderThan(".tmp", 2);
        assertTrue(!old.exists() && recent.exists() && oldBin.exists());
        // A missing slot compares as -1, the same result as a file older than the date.
        assertEquals(-1, a.compareSaveFileToModifiedDate("Save09", "Sat, 12 Sep 2020 12:26:40 GMT"));
        assertEquals(1, a.compareSaveFileToModifiedDate("Save03", "Sat, 12 Sep 2020 12:26:40 GMT"));
        assertEquals(-1, a.compareSaveFileToModifiedDate("Save03", "Mon, 14 Sep 2020 12:26:40 GMT"));
        // Renaming onto an existing file replaces it, so new.tmp now holds Save03's text.
        assertTrue(a.renameFile(oldBin.getPath(), recent.getPath()));
        assertEquals("s", read(recent));
        // The rename is only evaluated once oldBin is gone, and must then fail because the source
        // no longer exists.
        assertFalse(oldBin.exists() || a.renameFile(oldBin.getPath(), recent.getPath()));
        assertTrue(a.deleteFile(recent.getPath()));
        // Deleting a file that is already gone returns false.
        assertFalse(recent.exists() || a.deleteFile(recent.getPath()));
    }
}
