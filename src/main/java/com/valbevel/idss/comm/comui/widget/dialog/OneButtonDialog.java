/*
 * Shows a modal dialog with a title, a text message, a web view and one confirm button. The
 * constructor runs init(), so every view field is set before any setter is called. The setters
 * only forward text, gravity, colour and enabled state to those views. setWebMessage loads either
 * inline HTML or a URL into the web view. Pressing the button first dismisses the dialog and then
 * calls the registered DialogButtonClick, if there is one.
 */
package com.valbevel.idss.comm.comui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.valbevel.idss.comm.comui.R;

/**
 * 公共 简单对话框（带有标题，点击确定按钮）
 */
public class OneButtonDialog extends Dialog {

    /*上下文*/
    private Context mContext;
    //对话框标题文本框
    private TextView mTextTitle;
    //对话框内容文本框
    private TextView mTextMessage;

    //对话框内容web
    private WebView mWebMessage;
    //对话框按钮
    private Button mBtnOk;
    //对话框点击接口
    private DialogButtonClick mButtonClick;

    /**
     * Applies the OneButtonDialogStyle theme and builds the views at once, so setters work before
     * show().
     */
    public OneButtonDialog(Context context) {
        super(context, R.style.OneButtonDialogStyle);
        mContext = context;
        init();
    }

    /**
     * Public, but calling it again inflates the layout anew and replaces the view references,
     * which drops any texts set before.
     */
    public void init() {
        //载入布局
        setContentView(R.layout.dialog_com_courier_one_button);
        //点击边界不消失
        setCanceledOnTouchOutside(false);
        //初始化控件
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextMessage = (TextView) findViewById(R.id.textMessage);
        mWebMessage = (WebView)findViewById(R.id.webMessage);
        mBtnOk = (Button) findViewById(R.id.btnConfirm);
        //点击事件
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is already closed when buttonOkClick runs, so a callback that calls
                // show() reopens it instead of having it closed afterwards.
                dismiss();
                // With no listener registered, the button only closes the dialog.
                if (mButtonClick != null) {
                    mButtonClick.buttonOkClick();
                }
            }
        });
    }

    /**
     * 设置按钮点击事件
     *
     * @param buttonClick
     */
    public void setDialogOnClickListener(DialogButtonClick buttonClick) {
        // Only one listener is kept: a later call replaces the earlier one, and null removes it.
        mButtonClick = buttonClick;
    }

    /**
     * 设置对话框消息内容及对齐方式
     *
     * @param message
     */
    public void setDialogMsg(CharSequence message, int resID) {
        mTextMessage.setText(message);
        // resID goes to setGravity, so it takes Gravity flags such as Gravity.CENTER, not a
        // resource ID; the same holds for the title.
        mTextMessage.setGravity(resID);
    }

    /**
     * 设置对话框标题内容及对齐方式
     *
     * @param title
     */
    public void setDialogTitle(String title, int resID) {
        mTextTitle.setText(title);
        mTextTitle.setGravity(resID);
    }

    /**
     * 设置对话框消息内容
     *
     * @param message
     */
    public void setDialogMsg(CharSequence message) {
        mTextMessage.setText(message);
    }

    /**
     * 设置对话框标题内容
     *
     * @param title
     */
    public void setDialogTitle(String title) {
        mTextTitle.setText(title);
    }

    /**
     * 设置按钮内容
     *
     * @param okBtnText
     */
    public void setBtnOk(String okBtnText) {
        mBtnOk.setText(okBtnText);
    }

    /**
     * 设置按钮文字颜色
     *
     * @param color
     */
    public void setBtnOkColor(int color) {
        mBtnOk.setTextColor(color);
    }

    /**
     * 设置按钮是否可用
     *
     * @param enabled
     */
    public void setBtnOkEnabled(boolean enabled) {
        mBtnOk.setEnabled(enabled);
    }



    /**
     * webview
     */
    public WebView getWebMessage() {
        return mWebMessage;
    }

    /**
     * 设置webmessage：有html内容时加载html，否则加载url
     */
    public void setWebMessage(String html, String mUrl) {

        // A null or empty html selects the URL branch: setWebMessage("", url) loads url, while
        // setWebMessage("<p>x</p>", url) ignores url.
        if(html==null || html.equals("")){
            mWebMessage.loadUrl(mUrl);
        }else {
            // With no base URL, the HTML is loaded as UTF-8 text/html.
            mWebMessage.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
        }

    }

    /**
     * 对话框点击事件接口类
     */
    public interface DialogButtonClick {

        /**
         * Runs once for each button press, after the dialog is dismissed.
         */
        public void buttonOkClick();
    }
}
