/*
 * Drives the identity query screens under Robolectric against a local server that is started once
 * for the class, following each screen change through the intent the previous screen started. One
 * test goes from QueryActivity through InputActivity to ResultActivity or ErrorActivity. Another
 * starts InputActivity from another app's share intent, so the query runs without a click. A third
 * starts QueryActivity without a courier number. The helpers next and rows turn started intents
 * and the result list into values the asserts compare.
 */
package com.valbevel.idss.queryidentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import stub.idss.IdssStandInServer;
import com.valbevel.idss.queryidentity.input.InputActivity;
import com.valbevel.idss.queryidentity.result.ErrorActivity;
import com.valbevel.idss.queryidentity.result.ResultActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The identity query screens against the IDSS stand-in: the courier's own query from QueryActivity,
 * and the monthly-pay query another app starts by the share action.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryFlowTest {

    private static IdssStandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started in @BeforeClass and stopped in @AfterClass, so all three tests share one server
        // and its data.
        server = IdssStandInServer.fromProject().start(IdssStandInServer.IDSS_PORT, IdssStandInServer.SGS_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Waits for the answer to start the next screen, opens it and asserts its class. */
    private <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps (about 5 s), idling the main looper each round
        // so that an answer posted to the main thread can start the next screen; peek leaves the
        // intent queued.
        for (int i = 0; i < 250 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity consumes the intent, so the next call to next waits for the
        // following screen instead of seeing this one again.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the started intent, as
        // the system would.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** The key/value text of each row the result list shows. */
    private static List<String> rows(ResultActivity result) {
        RecyclerView list = result.findViewById(R.id.rv_query_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is bound into a freshly created holder of view type 0 instead of
            // reading laid-out children, so rows are read even when the list has not been laid
            // out; every row is treated as that type.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            View row = holder.itemView;
            // Joining key and value with = lets the tests compare whole rows as strings.
            rows.add(((TextView) row.findViewById(R.id.tv_key)).getText() + "=" + ((TextView) row.findViewById(R.id.tv_value)).getText());
        }
        return rows;
    }

    @Test
    public void courierQueriesASecurityProtocolClientAndSeesTheRowsOrTheError() throws Exception {
        QueryActivity query = Robolectric.buildActivity(QueryActivity.class,
                new Intent(app, QueryActivity.class).putExtra("scanner_id", "000123")).setup().get();
        query.findViewById(R.id.btn_security_protocol_client).performClick();

        InputActivity input = next(InputActivity.class);
        EditText value = input.findViewById(R.id.et_query_input);
        value.setText("13800138000");
        input.findViewById(R.id.btn_query).performClick();
        List<String> rows = rows(next(ResultActivity.class));
        // Passing rows.toString() as the message prints every shown row when an expected one is
        // missing.
        assertTrue(rows.toString(), rows.contains("姓名=Zhang Wei") && rows.contains("手机号=13800138000")
                && rows.contains("身份证号码=44030519900101123X"));

        // The same InputActivity is reused for a second query, this time with a number the test
        // expects the server to reject.
        value.setText("13000000000");
        input.findViewById(R.id.btn_query).performClick();
        ErrorActivity error = next(ErrorActivity.class);
        // The error screen must show element [1] of query_error_user_not_exist, so reordering that
        // array changes what this test expects.
        assertEquals(app.getResources().getStringArray(R.array.query_error_user_not_exist)[1],
                ((TextView) error.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void anotherAppsShareIntentRunsTheMonthlyPayQueryByItself() throws Exception {
        Intent share = new Intent("com.sfexpress.share.INPUT")
                .putExtra("extra_employer_num", "000123").putExtra("month_pay_card_num", "7550123456");
        // Resolving through the package manager checks that the manifest declares an activity for
        // this action, rather than assuming InputActivity handles it.
        ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);
        assertNotNull("nothing answers the share action", target);
        share.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // No click follows, because the extras alone make InputActivity run the query; next then
        // waits for its ResultActivity.
        ActivityController<InputActivity> input = Robolectric.buildActivity(InputActivity.class, share).setup();

        List<String> rows = rows(next(ResultActivity.class));
        // One expected row has an empty value, so the match ends at the bare =.
        assertTrue(rows.toString(), rows.contains("企业月结客户=")
                && rows.contains("企业名称=Shenzhen Nanshan Technology Co., Ltd."));
        // leaving the screen ends it: the other app gets its own screen back
        input.pause().stop();
        // Pausing and stopping alone must finish the screen; the test makes no back press or
        // finish call.
        assertTrue(input.get().isFinishing());
    }

    @Test
    public void queryWithoutTheCouriersNumberEndsWithATip() {
        QueryActivity query = Robolectric.buildActivity(QueryActivity.class, new Intent(app, QueryActivity.class)).setup().get();
        // Without scanner_id the activity is already finishing during setup and shows
        // emp_empty_exit_tip as a toast.
        assertTrue(query.isFinishing());
        assertEquals(app.getString(R.string.emp_empty_exit_tip), ShadowToast.getTextOfLatestToast());
    }
}
