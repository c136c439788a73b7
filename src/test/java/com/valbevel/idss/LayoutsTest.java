package com.valbevel.idss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valbevel.idss.queryidentity.QueryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

/**
 * Each layout the code inflates holds the ids it looks up, of the class it casts them to; the
 * hand-written R classes resolve to the resources they name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    private static final String TOP_BAR = "toolBar=com.valbevel.idss.comm.comui.widget.ComTopBarNew ";

    /** layout, then id=class (no package: android.widget; a/b: b inside a). */
    private static final String[][] LAYOUTS = {
            {"topbar_comm_header_new", "red_dot=android.view.View left_image=ImageView middle_img=ImageView"
                    + " left_click=android.view.View topar_comm_header_title=TextView right_text=TextView"
                    + " right_img_one=ImageView right_img_two=ImageView right_container=LinearLayout"},
            {"dialog_com_courier_one_button", "textTitle=TextView textMessage=TextView"
                    + " webMessage=android.webkit.WebView btnConfirm=Button"},
            {"dialog_com_courier_loading_progress", "dialog_view=LinearLayout loading_text=TextView"
                    + " lv_circularring=com.valbevel.idss.comm.comui.widget.dialog.LVCircularRing"},
            {"activity_setting", TOP_BAR + "rl_ayd_nfc=RelativeLayout cb_ayd_nfc=CheckBox tv_version=TextView"
                    + " tv_check_not_upload_data_num=TextView tv_upload_log=TextView tv_query_identity=TextView"},
            {"activity_upload_log", TOP_BAR + "tv_selector_start_time=TextView tv_selector_end_time=TextView"
                    + " rl_selector_start_time=RelativeLayout rl_selector_end_time=RelativeLayout btn_upload_log=Button"},
            {"activity_choice", TOP_BAR + "include_month/rl=RelativeLayout include_auth/rl=RelativeLayout"
                    + " include_anyidi/rl=RelativeLayout include_protocol/rl=RelativeLayout include_skip/rl=RelativeLayout"
                    + " include_skip/tv_title=TextView include_skip/iv_icon=ImageView"},
            {"activity_com_auth", TOP_BAR + "bt_verify=Button et_auth=EditText verify_result=TextView"
                    + " ll_monthly=LinearLayout rv_card_num=android.support.v7.widget.RecyclerView"
                    + " tv_use_monthly_num_tip=TextView"},
            {"item_monthly_num", "tv_monthly_num=TextView tv_client_name=TextView"},
            {"activity_confirm", TOP_BAR + "id_name_container=RelativeLayout id_no_container=RelativeLayout"
                    + " monthly_pay_container=RelativeLayout security_protocol_container=RelativeLayout"
                    + " tv_name=TextView tv_card_no=TextView tv_monthly_pay_cached_no=TextView"
                    + " tv_security_protocol_cached_no=TextView tv_confirm=TextView tv_recollect=TextView"},
            {"activity_skip_auth", TOP_BAR + "btn_cancel=Button btn_confirm=Button"},
            {"activity_an_yid_di_scan", TOP_BAR + "surface_view=android.view.SurfaceView btnLight=CheckBox"
                    + " next_step=Button rl_msg=RelativeLayout iv_head_portrait=ImageView tv_name_value=TextView"
                    + " tv_sex_value=TextView tv_card_no_value=TextView tv_phone_no_value=TextView"
                    + " ll_container=LinearLayout"},
            {"activity_big_customer_auth_scatter", TOP_BAR + "ll_identity_extra_method=LinearLayout"
                    + " tl_all=android.support.design.widget.TabLayout et_name=EditText et_card_number=EditText"
                    + " btn_upload=Button iv_extra_method=ImageView tv_extra_status=TextView tr_name=TableRow"
                    + " tr_num=TableRow"},
            {"spinner_identity_type", "iv_logo=ImageView tv_title=TextView iv_chosen=ImageView"},
            {"activity_upload", TOP_BAR + "tv_auth=TextView tv_open_box=TextView btn_upload=Button"
                    + " ll_take_picture=LinearLayout"},
            {"activity_query", TOP_BAR + "btn_real_name_authentication=Button btn_monthly_pay_client=Button"
                    + " btn_security_protocol_client=Button"},
            {"activity_input", TOP_BAR + "et_query_input=EditText iv_scan_qr_code=ImageView btn_query=Button"},
            {"activity_scan", TOP_BAR + "surface_view=android.view.SurfaceView btnLight=CheckBox"},
            {"activity_error", TOP_BAR + "tv_result=TextView btn_back_to_query=Button re_collect_info=Button"},
            {"activity_result", TOP_BAR + "rv_query_items=android.support.v7.widget.RecyclerView"},
            {"item_query_data", "tv_key=TextView tv_value=TextView"},
            {"default_overlay_view", "capture_crop_layout=android.view.View btnLight=CheckBox"},
            {"include_ocr_layout", "btnLight=CheckBox"},
    };

    private static Class<?> load(String name) {
        try {
            return Class.forName(name.contains(".") ? name : "android.widget." + name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() {
        final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        Resources res = context.getResources();
        // Views of classes this build does not hold yet (other areas add them) stand as plain frames,
        // so the rest of the layout is still checked.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                return name.contains(".") && load(name) == null ? new FrameLayout(ctx, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                return onCreateView(null, name, ctx, attrs);
            }
        });
        for (String[] layout : LAYOUTS) {
            int layoutId = res.getIdentifier(layout[0], "layout", context.getPackageName());
            assertTrue(layout[0], layoutId != 0);
            View root = inflater.inflate(layoutId, new FrameLayout(context), false);
            for (String entry : layout[1].split(" ")) {
                String[] idAndClass = entry.split("=");
                View view = root;
                for (String id : idAndClass[0].split("/")) {
                    view = view.findViewById(res.getIdentifier(id, "id", context.getPackageName()));
                    assertNotNull(layout[0] + ": " + entry, view);
                }
                Class<?> expected = load(idAndClass[1]);
                if (expected != null) {
                    assertTrue(layout[0] + ": " + entry + " is " + view.getClass().getName(), expected.isInstance(view));
                }
            }
        }
    }

    @Test
    public void handWrittenRClassesResolveToTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        View overlay = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(com.sf.scanner.R.layout.default_overlay_view, null);
        assertTrue(overlay.findViewById(com.sf.scanner.R.id.btnLight) instanceof android.widget.CheckBox);
        assertNotNull(overlay.findViewById(com.sf.scanner.R.id.capture_crop_layout));
        assertTrue(res.getDimension(com.sf.scanner.R.dimen.y713) > 0);
        assertEquals("OCR引擎初始化失败", res.getString(com.sf.scanner.R.string.msg_init_ocr_failed));
        for (int raw : new int[]{com.sf.scanner.R.raw.ocr, com.sf.scanner.R.raw.picture_begin,
                com.sf.scanner.R.raw.picture_complete}) {
            try (InputStream in = res.openRawResource(raw)) {
                assertTrue(in.read() >= 0);
            }
        }
        assertEquals("light_scan_open_selector", res.getResourceEntryName(com.sf.scanner.R.drawable.light_scan_open_selector));
        assertEquals("LiveActivityStyle", res.getResourceEntryName(com.sf.R.style.LiveActivityStyle));
        assertEquals(res.getString(R.string.app_name), res.getString(com.sf.gather.R.string.app_name));
    }

    @Test
    public void userNotExistMessageHasOneItemPerQueryType() {
        String[] messages = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.query_error_user_not_exist);
        assertEquals(QueryType.values().length, messages.length);
    }
}
