/*
 * Robolectric tests start BigCustomerAuthScatterActivity for a result with verifyType and
 * verifyStr extras, then check how it ends: finishing with RESULT_OK, staying open, or finishing
 * with RESULT_CANCELED after back. Each test builds the activity through start. It then either
 * hands a fake card to ShadowReadCardUtils and delivers its tap intent through tapCard, or types
 * into the name and number fields. Last it presses the complete button through clickComplete,
 * which drains the main looper so the click's effects are in place before the assertions read
 * them.
 */
package com.valbevel.idss.authidentity.scatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.EditText;

import com.valbevel.idss.authidentity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.reader.ShadowReadCardUtils;

/**
 * The big-customer ID match as another app starts it for a result: the ID card read over NFC (or
 * typed in) is compared with verifyStr.
 */
@RunWith(RobolectricTestRunner.class)
public class BigCustomerAuthScatterActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marks NFC as present and the default adapter as enabled before any activity is built, so
        // the activity under test starts with a usable reader.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    private ActivityController<BigCustomerAuthScatterActivity> start(String verifyType, String verifyStr) {
        Intent intent = new Intent()
                .setClassName(app.getPackageName(), BigCustomerAuthScatterActivity.class.getName())
                .putExtra("verifyType", verifyType)
                .putExtra("verifyStr", verifyStr);
        // setup() drives the activity through create, start and resume, so its views exist when a
        // test looks them up.
        return Robolectric.buildActivity(BigCustomerAuthScatterActivity.class, intent).setup();
    }

    /** Taps the card on the phone and waits until the screen shows what was read. */
    private static EditText tapCard(ActivityController<BigCustomerAuthScatterActivity> controller, String number) throws InterruptedException {
        ShadowReadCardUtils.handCard("张伟", "1", "01", "19800101", "北京市朝阳区建国路1号", number,
                "北京市公安局朝阳分局", "20100101", "20300101");
        // The tap reaches the already resumed activity as a new intent, as a tag seen while it is
        // in front would.
        controller.newIntent(ShadowReadCardUtils.tapIntent());
        EditText etNumber = controller.get().findViewById(R.id.et_card_number);
        // The read finishes off the main thread, so the loop sleeps 20 ms, runs whatever was
        // posted to the main looper, and stops once the number field is non-empty or 10 s have
        // passed; on timeout the empty field is returned and the caller's assertion fails.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (etNumber.length() == 0 && System.currentTimeMillis() < deadline);
        return etNumber;
    }

    private static void clickComplete(Activity activity) {
        activity.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nfcCardMatchingVerifyStrFinishesOk() throws Exception {
        // verifyStr 1238 is the last four digits of the number tapped below, and the test expects
        // that to count as a match.
        ActivityController<BigCustomerAuthScatterActivity> controller = start("verifyNum", "1238");

        assertEquals("110105198001011238", tapCard(controller, "110105198001011238").getText().toString());
        assertEquals("张伟", ((EditText) controller.get().findViewById(R.id.et_name)).getText().toString());
        clickComplete(controller.get());

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void nfcCardOfSomeoneElseStaysOpenThenBackCancels() throws Exception {
        ActivityController<BigCustomerAuthScatterActivity> controller = start("verifyNum", "1238");

        assertEquals("440304199003155679", tapCard(controller, "440304199003155679").getText().toString());
        clickComplete(controller.get());
        // A card whose number does not end in 1238 leaves the activity open instead of finishing
        // it.
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void manualEntryNeedsAValidNumberAndTheName() {
        ActivityController<BigCustomerAuthScatterActivity> controller = start("verifyName", "张伟");
        EditText etName = controller.get().findViewById(R.id.et_name);
        EditText etNumber = controller.get().findViewById(R.id.et_card_number);

        // The typed name has a space that verifyStr lacks, yet the second click still succeeds, so
        // only the card number blocks the first click: it differs from the accepted one only in
        // its last digit and earns the invalid-number toast.
        etName.setText("张 伟");
        etNumber.setText("110105198001011230");
        clickComplete(controller.get());
        assertFalse(controller.get().isFinishing());
        assertEquals(app.getString(R.string.identity_invalid_card_num_input_tip), ShadowToast.getTextOfLatestToast());

        etNumber.setText("110105198001011238");
        clickComplete(controller.get());
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }
}
