package com.valbevel.idss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sf.andlib.log.FileLog;
import com.valbevel.idss.comm.businesssupport.dao.EmuDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import stub.StandIns;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the stand-in servers run, Robolectric creates App from the manifest,
 * and the activity the MAIN/LAUNCHER intent resolves to opens; its visible texts are printed, then
 * the first line of the day's log file, and a picture of it is written to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static StandIns standIns;

    @BeforeClass
    public static void startServers() throws Exception {
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopServers() {
        standIns.close();
    }

    @Test
    public void launcherShowsSettingsWithVersionAndPendingCount() throws Exception {
        Activity activity = launch();
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        System.out.println("== " + activity.getClass().getName() + " ==");
        for (String text : texts) {
            System.out.println(text);
        }
        writePng(activity, new File("target/app-start.png"));
        String logLine = firstLogLineOfToday();
        System.out.println("log: " + logLine);

        assertEquals(SettingActivity.class, activity.getClass());
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.app_name)));
        assertTrue(texts.toString(), texts.contains("V" + BuildConfig.VERSION_NAME));
        // the pending-count row (its text depends on what the store holds)
        TextView count = (TextView) activity.findViewById(R.id.tv_check_not_upload_data_num);
        assertTrue(texts.toString(), texts.contains(count.getText().toString()));
        // App.onCreate's own line reached the day's log file (storage granted at install)
        assertTrue(logLine, logLine.contains("[" + IDssLogUtils.getTag() + "]"));
    }

    @Test
    public void launcherCountsTwoPendingRecords() throws Exception {
        Realm realm = RealmManager.getInstance().getIdssRealm();
        EmuDtoDao dao = new EmuDtoDao();
        for (int i = 0; i < 2; i++) {
            EmuDto emu = new EmuDto();
            emu.setCreateTime(1000L + i);
            emu.setWaybillNo("SF10000000" + i);
            emu.setUploadStatus(2);
            dao.insertItem(realm, emu);
        }
        RealmManager.getInstance().releaseRealm(realm, false);

        Activity activity = launch();
        TextView count = (TextView) activity.findViewById(R.id.tv_check_not_upload_data_num);
        assertTrue(count.getText().toString(), count.getText().toString().contains("2"));

        // the store outlives a test in this JVM: leave the start's screen as the app had it
        realm = RealmManager.getInstance().getIdssRealm();
        dao.deleteAll(realm);
        RealmManager.getInstance().releaseRealm(realm, false);
    }

    /** Opens the activity that the launcher intent resolves to, and waits for its first counts. */
    private static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // the pending counts come from a worker thread through the main looper
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The first line of the day's log file that the app's FileLog writes (its queue flushed first). */
    private static String firstLogLineOfToday() throws Exception {
        FileLog log = IDssLogUtils.getFileLog();
        log.flush();
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File[] files = new File(log.getParentPath()).listFiles((dir, name) -> name.startsWith(today + "_"));
        assertTrue("no log file of today in " + log.getParentPath(), files != null && files.length > 0);
        Arrays.sort(files);
        return Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8).get(0);
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
