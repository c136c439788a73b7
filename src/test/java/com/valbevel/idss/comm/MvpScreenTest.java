/*
 * Runs ComAuthActivity in monthly-pay mode under Robolectric. It starts the app's realm, seeds one
 * cached monthly number, and stores a pool entry whose key the activity reads from its intent. It
 * then checks the list row, the fill-on-click behaviour, and that the presenter is attached while
 * the activity lives and detached after destroy. The order matters: context, file log and realm
 * must be ready before the activity is built, because the presenter's DAO reads the cache while
 * the screen is set up.
 */
package com.valbevel.idss.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.andlib.log.FileLogFactory;
import com.valbevel.idss.authidentity.ComAuthActivity;
import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.dao.MonthlyNumCacheDtoDao;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.DateUtils;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import com.valbevel.idss.comm.sfrealm.RealmUpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.realm.Realm;

/**
 * A BaseActivity screen gets its presenter attached before initData/initBusiness: the monthly-pay
 * screen lists the cached numbers through the DAO that ComAuthPresenter makes in attachView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MvpScreenTest {

    @Test
    public void monthlyPayScreenListsCacheThroughAttachedPresenter() {
        Application app = RuntimeEnvironment.getApplication();
        // These process-wide services repeat the start-up steps the screen depends on; without
        // them the presenter's DAO has no realm to read.
        AppContext.injectContext(app);
        FileLogFactory.initLogFactory(false, app);
        // The version is the upgrade manager's highest registered version, the same source
        // ApiTestSupport.initApp uses.
        RealmManager.getInstance().launch(app, new RealmManager.Builder().name("idss.realm")
                .version(RealmUpgradeManager.getInstance().getMaxVersion()));
        MonthlyNumCacheDto cached = new MonthlyNumCacheDto();
        cached.setId("1");
        cached.setMonthlyNo("7550123456");
        cached.setClientName("client");
        cached.setTimeStamp(System.currentTimeMillis());
        cached.setDeadTime(DateUtils.getFetureDate(7));
        Realm realm = RealmManager.getInstance().getIdssRealm();
        // RealmManager is the process's singleton: other tests of this JVM may have cached numbers
        MonthlyNumCacheDtoDao dao = new MonthlyNumCacheDtoDao(MonthlyNumCacheDto.class);
        dao.deleteAll(realm);
        // The insert must succeed, so that the list below shows exactly this one entry.
        assertTrue(dao.insertItem(realm, cached));
        // This test's realm handle is released before the activity opens its own.
        RealmManager.getInstance().releaseRealm(realm, false);

        // The activity finds its data through the pool key sent in the data_uuid_key extra. An
        // entry holding an empty EmuDto is enough for this screen.
        String key = DataStrongPool.getInstance().createCacheKey();
        DataStrongPool.getInstance().setIdssData(key,
                DataStrongPool.getInstance().initIdssDataBy(new EmuDto(), false, null, null));
        Intent intent = new Intent(app, ComAuthActivity.class)
                .putExtra("com.valbevel.idss.data_uuid_key", key)
                .putExtra(ComAuthActivity.EXTRA_IS_MONTHLY_PAY, true);
        ActivityController<ComAuthActivity> controller = Robolectric.buildActivity(ComAuthActivity.class, intent).setup();
        ComAuthActivity activity = controller.get();
        // mPresenter is read directly; setup() has already run create, start and resume, so
        // attachView has happened.
        MvpPresenter presenter = activity.mPresenter;
        assertTrue(presenter.isViewAttached());

        RecyclerView list = activity.findViewById(R.id.rv_card_num);
        // Robolectric does not lay out views by itself. Measuring and laying out the list at a
        // fixed 480x800 is what creates the child row read below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView row = list.getChildAt(0).findViewById(R.id.tv_monthly_num);
        // The row masks the number: of 7550123456 the first three and last three digits stay, and
        // the four middle digits, 0123, become four asterisks.
        assertEquals("755****456", row.getText().toString());
        list.getChildAt(0).performClick();
        // Clicking the row fills the auth field with the full, unmasked number.
        assertEquals("7550123456", ((EditText) activity.findViewById(R.id.et_auth)).getText().toString());

        // Running the lifecycle through to destroy must detach the view from the presenter.
        controller.pause().stop().destroy();
        assertFalse(presenter.isViewAttached());
    }
}
