/*
 * Checks four things the shared base code gives every feature module: SharedPreferencesUtil int
 * defaults and removal, GsonUtils mapping of JSON wire names, and the failures GsonUtils reports.
 * It also checks that the DataStrongPool singleton keeps stored instances as they are, and that
 * ModularizationDelegate resolves an action by module and action name. The tests share no fixture.
 * The pool and the delegate are process singletons, so the pool test works under its own newly
 * created cache key, and the lookup test registers the main factory itself before resolving
 * anything.
 */
package com.valbevel.idss.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonSyntaxException;
import com.valbevel.idss.authidentity.upload.UploadActivity;
import com.valbevel.idss.comm.businesssupport.DataStrongPool;
import com.valbevel.idss.comm.businesssupport.SharedPreferencesUtil;
import com.valbevel.idss.comm.businesssupport.api.response.NfcCacheResponse;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.combusiness.delegate.DelegateException;
import com.valbevel.idss.comm.combusiness.delegate.IActionDelegate;
import com.valbevel.idss.comm.combusiness.delegate.ModularizationDelegate;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.factory.ModuleMainDelegateFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The rules the base classes give every job: pref defaults, JSON parsing, the shared data pool, module lookup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRulesTest {

    /** ChoicePresenter and AppUpdateModelImpl read -99999 as "no downloaded version saved". */
    @Test
    public void prefIntIsMinus99999UntilPutAndAfterRemove() {
        // Robolectric builds a fresh application for each test, so the key starts absent and the
        // first read has to fall back to the default.
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(-99999, SharedPreferencesUtil.getInt(ctx, "updateAppVersionCode"));
        SharedPreferencesUtil.putInt(ctx, "updateAppVersionCode", 351);
        assertEquals(351, SharedPreferencesUtil.getInt(ctx, "updateAppVersionCode"));
        // After removal the read must give the default again, not 351 and not 0.
        SharedPreferencesUtil.removeInt(ctx, "updateAppVersionCode");
        assertEquals(-99999, SharedPreferencesUtil.getInt(ctx, "updateAppVersionCode"));
        // A boolean key that was never written reads as false, the matching default for the
        // forced-update flag.
        assertFalse(SharedPreferencesUtil.getBoolean(ctx, "updateAppIsForced"));
    }

    /** Callers catch JsonSyntaxException for a bad body and test for null when there is none. */
    @Test
    public void json2BeanReadsWireNamesAndRejectsBadJson() {
        // The JSON names differ from the getters: "success" maps to getStatus and "obj" to
        // getIdInformation, so these assertions test the field-name mapping and not just parsing.
        NfcCacheResponse ok = GsonUtils.json2Bean("{\"success\":\"true\",\"obj\":\"abc\"}", NfcCacheResponse.class);
        assertEquals("true", ok.getStatus());
        assertEquals("abc", ok.getIdInformation());
        assertNull(GsonUtils.json2Bean(null, NfcCacheResponse.class));
        try {
            // An HTML error page is not JSON, so it has to come out as JsonSyntaxException rather
            // than as a half-filled bean.
            GsonUtils.json2Bean("<html>502 Bad Gateway</html>", NfcCacheResponse.class);
            fail("bad JSON must throw");
        } catch (JsonSyntaxException expected) {
            // what IdssApi and AppUpdateModelImpl catch
        }
    }

    /** ChoiceActivity keeps its own reference and reads what the auth screens wrote through the pool. */
    @Test
    public void poolHandsBackTheStoredInstanceUntilCleared() {
        DataStrongPool pool = DataStrongPool.getInstance();
        String key = pool.createCacheKey();
        // Building the record and storing it under a key are two separate steps; initIdssDataBy
        // alone stores nothing.
        DataStrongPool.IdssData mine = pool.initIdssDataBy(new EmuDto(), true, "name", "sha");
        pool.setIdssData(key, mine);

        // getData must return the very object that was stored, not a copy, so a change made
        // through one reference shows through the other.
        DataStrongPool.IdssData theirs = pool.getData(key);
        assertSame(mine, theirs);
        theirs.setAuthOk(true);
        theirs.getEmuDto().setIdentifyKey("identify-key");
        // Storing the same instance again keeps identity, and the checks below read the auth flag
        // and identify key back through the first reference.
        pool.setIdssData(key, theirs);
        assertTrue(mine.isAuthOk());
        assertEquals("identify-key", mine.getEmuDto().getIdentifyKey());

        // isIdssEmuDtoValid takes either a key or a record; a record built with a null EmuDto
        // counts as invalid.
        assertTrue(pool.isIdssEmuDtoValid(key));
        assertFalse(pool.isIdssEmuDtoValid(pool.initIdssDataBy(null, false, null, null)));
        // After clearing, the key resolves to null and the validity check by key turns false, so a
        // cleared key gives no stale data.
        pool.clearIdssDataBy(key);
        assertNull(pool.getData(key));
        assertFalse(pool.isIdssEmuDtoValid(key));
    }

    /**
     * App registers the main factory; "authIdentity" resolves by class name to GoToUpload, which opens
     * the upload screen for result 112. A module whose factory class is absent fails with DelegateException.
     */
    @Test
    public void moduleLookupRunsAuthUploadAndFailsForMissingModules() throws Exception {
        // Registration has to come before any lookup, because the module names below resolve only
        // through a factory registered here.
        ModularizationDelegate.getInstance().register("com.valbevel.idss:moduleMain", new ModuleMainDelegateFactory());
        IActionDelegate goToUpload = ModularizationDelegate.getInstance()
                .getActionTransfer("com.valbevel.idss:authIdentity", "GoToUpload");
        // A fully set-up activity serves as caller, since the action starts the upload screen for
        // a result from it.
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putBoolean("openBoxPicture", true);
        // The bundle's flag must arrive as an intent extra, and the second argument is passed as
        // null while the action still succeeds.
        goToUpload.runAction(bundle, null, caller);
        // Robolectric records startActivityForResult instead of launching anything, so the shadow
        // gives back the intent and the request code to inspect.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(UploadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(112, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("openBoxPicture", false));

        // Three ways to fail: an unknown action in a known module, a module whose factory class is
        // absent, and a module name that was never registered.
        assertLookupFails("com.valbevel.idss:authIdentity", "NoSuchAction");
        assertLookupFails("com.valbevel.idss:openBox", "TakePhoto");
        assertLookupFails("com.valbevel.idss:noSuchModule", "GoToUpload");
    }

    /**
     * Passes only when DelegateException is thrown and its message names the module or it wraps a
     * cause. The AssertionError from fail is not caught here, so a lookup that succeeds fails the
     * test.
     */
    private static void assertLookupFails(String module, String action) {
        try {
            ModularizationDelegate.getInstance().getActionTransfer(module, action);
            fail("lookup of " + module + " must fail");
        } catch (DelegateException expected) {
            assertTrue(expected.getMessage().contains(module) || expected.getCause() != null);
        }
    }
}
