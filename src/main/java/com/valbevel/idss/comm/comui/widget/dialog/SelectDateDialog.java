/*
 * Wraps a plain Dialog holding a DatePicker with sure and cancel buttons. Both buttons go through
 * the optional OnClickListener, and either one closes the dialog unless the listener returns true.
 */
package com.valbevel.idss.comm.comui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.valbevel.idss.comm.comui.R;

import java.util.Calendar;

/**
 * 公共 日期选择对话框。show(year, month, day) 中 month 从 0 开始（与 Calendar 相同），
 * 而 onSure 回调的 month 从 1 开始，另外给出所选日期 00:00 的毫秒数。
 * 回调返回 true 时对话框保持打开，返回 false 时关闭。
 */
public class SelectDateDialog {

    private final Dialog mDialog;

    private final DatePicker mDatePicker;

    private OnClickListener mOnClickListener;

    /**
     * Layout inflation and button wiring happen once here, so show can be called again to reopen
     * the dialog with a new date.
     */
    public SelectDateDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.comui_dialog_select_date);
        mDatePicker = (DatePicker) mDialog.findViewById(R.id.comui_date_picker);
        mDialog.findViewById(R.id.comui_date_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSure();
            }
        });
        mDialog.findViewById(R.id.comui_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, cancel simply closes the dialog. The back key closes the
                // Dialog without calling onCancel.
                if (mOnClickListener == null || !mOnClickListener.onCancel()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * @param month 从 0 开始
     */
    public void show(int year, int month, int day) {
        mDatePicker.updateDate(year, month, day);
        mDialog.show();
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    private void onSure() {
        int year = mDatePicker.getYear();
        int month = mDatePicker.getMonth();
        int day = mDatePicker.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field including milliseconds, which set(y, m, d, 0, 0, 0) leaves
        // untouched. Without it the result would carry the current millisecond. The calendar uses
        // the default time zone.
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        // The picker's month is zero-based and is shifted only for the month argument. Picking the
        // first month passes month 1, while dayStartTime is built from the zero-based value.
        if (mOnClickListener == null || !mOnClickListener.onSure(year, month + 1, day, calendar.getTimeInMillis())) {
            mDialog.dismiss();
        }
    }

    public interface OnClickListener {

        /**
         * @param month        从 1 开始
         * @param dayStartTime 所选日期 00:00:00.000 的毫秒数（本地时区）
         * @return true 保持对话框打开
         */
        boolean onSure(int year, int month, int day, long dayStartTime);

        /**
         * @return true 保持对话框打开
         */
        boolean onCancel();
    }
}
