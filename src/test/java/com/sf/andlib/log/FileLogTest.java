package com.sf.andlib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** FileLog writes lines to dated files once storage may be written; cleanup keeps only existDays of logs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLogTest {

    private Application app;

    /** The factory is a process singleton; each test gets a fresh one bound to its own Application. */
    static void resetFactory() throws Exception {
        Field f = FileLogFactory.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        resetFactory();
        app = RuntimeEnvironment.getApplication();
        // as App.onCreate does
        FileLogFactory.initLogFactory(false, app);
        FileLogFactory.setBatchSize(5);
        FileLogFactory.setExsitDay(15);
    }

    @Test
    public void linesReachTheLogFileOnlyWithStoragePermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileLog log = FileLogFactory.get("perm");
        log.d("before grant");
        log.flush();
        File dir = new File(log.getParentPath());
        assertEquals(0, dir.listFiles(File::isFile).length);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        log.d("order %d placed", 42);
        log.e(new IllegalStateException("boom"), "failed");
        log.flush();
        File[] files = dir.listFiles(File::isFile);
        assertEquals(1, files.length);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(files[0].getName().startsWith(today + "_"));
        String text = read(files[0]);
        assertTrue(text.contains("[perm][d]") && text.contains("order 42 placed"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        assertFalse(text.contains("before grant"));
    }

    @Test
    public void cleanupDeletesWhatIsPastTheDayLimit() throws Exception {
        File dir = new File(FileLogFactory.get("clean").getParentPath());
        SimpleDateFormat names = new SimpleDateFormat(FileLog.PATTERN_DATETIME_FILENAME);
        long now = System.currentTimeMillis();
        File old = logFile(dir, names.format(new Date(now - TimeUnit.DAYS.toMillis(20))), now - TimeUnit.DAYS.toMillis(20));
        File recent = logFile(dir, names.format(new Date(now - TimeUnit.DAYS.toMillis(14))), now - TimeUnit.DAYS.toMillis(14));
        File misnamed = logFile(dir, "notes.txt", now);
        File empty = new File(dir, names.format(new Date(now - 1000)));
        empty.createNewFile();
        File junkDir = new File(dir, "junk");
        junkDir.mkdirs();
        File uploadDir = new File(dir, "upload");
        uploadDir.mkdirs();

        new ClearOlderFileRunner(dir.getPath(), false, 15).run();

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertFalse(misnamed.exists());
        assertFalse(empty.exists());
        assertFalse(junkDir.exists());
        assertTrue(uploadDir.exists());
    }

    private static File logFile(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), "x\n".getBytes(StandardCharsets.UTF_8));
        f.setLastModified(modified);
        return f;
    }
}
