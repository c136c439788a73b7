/*
 * Wraps a plain Dialog that shows a message next to an LVCircularRing view whose animation runs
 * while the dialog is visible. The constructor inflates the layout, sets the message and makes the
 * inner dialog_view layout the dialog content. show() starts the animation. dismiss() stops it
 * directly, while a cancel stops it through the cancel listener.
 */
package com.valbevel.idss.comm.comui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevel.idss.comm.comui.R;

public class ProgressDialog {


    Dialog mLoadingDialog;
    LVCircularRing mLoadingView;

    /**
     * The message is set once here, and no method changes it later.
     */
    public ProgressDialog(Context context,String msg){
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_com_courier_loading_progress, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        mLoadingView = (LVCircularRing) v.findViewById(R.id.lv_circularring);// 加载进度view
        TextView tipTextView = (TextView) v.findViewById(R.id.loading_text);
        tipTextView.setText(msg);// 设置加载信息
        mLoadingDialog = new Dialog(context, R.style.style_com_loading_dialog);// 创建自定义样式dialog


        // setCancelable(true) lets the back key cancel the dialog, and the cancel listener then
        // stops the animation.
        mLoadingDialog.setCancelable(false);// 不可以用“返回键”取消
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mLoadingView.stopAnim();
            }
        });
        // FILL_PARENT is the older name of MATCH_PARENT, so the layout fills the dialog window.
        mLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
    }

    public void show(){
        mLoadingDialog.show();
        // The animation starts only after the dialog is shown; dismiss() and cancel() stop it.
        mLoadingView.startAnim();
    }

    public void cancel(){
        if(mLoadingDialog!=null){
            // This does not stop the animation itself; the OnCancelListener registered in the
            // constructor does it.
            mLoadingDialog.cancel();
        }

    }



    public void dismiss(){

        if(mLoadingDialog!=null){
            // dismiss() does not fire the cancel listener, so the animation is stopped explicitly
            // first.
            mLoadingView.stopAnim();
            mLoadingDialog.dismiss();
        }

    }

    public void setCancelable(boolean isAllow){
        if(mLoadingDialog!=null)mLoadingDialog.setCancelable(isAllow);
    }

    public boolean isShowing(){
        if(mLoadingDialog!=null){
            return mLoadingDialog.isShowing();
        }else{
            return  false;
        }
    }

}
