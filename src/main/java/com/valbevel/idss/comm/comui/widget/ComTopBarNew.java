/*
 * Inflates a top bar layout into this frame and offers setters for the title, a left icon with its
 * click area, a right text button, two right image buttons and a right container for extra images.
 * setUpMode first clears the right-side items through reset, then builds a preset layout from the
 * setUpNavigate and setUpTextNavigate helpers. The back icon's listener finishes the hosting
 * Activity. The right text button in the preset modes starts a new-task screen by intent action,
 * optionally behind a confirm dialog. The dialog is used when the flag passed to the two-argument
 * setUpMode is true.
 */
package com.valbevel.idss.comm.comui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevel.idss.comm.comui.R;
import com.valbevel.idss.comm.comui.widget.dialog.CustomDialogNew;

/**
 * Holds the inflated bar as its only child. init registers this object's onClick on the right text
 * and both right images, and the later setters replace those registrations.
 */
public class ComTopBarNew extends FrameLayout implements View.OnClickListener{

    /**
     * 【设置页面类型】 <br>
     */
    /**
     * 正常显示标题
     */
    public static final int NORMAL_MODE = 0;
    /**
     * 正常显示标题及返回键
     */
    public static final int NAVIGATION_MODE = 1;
    /**
     * 正常显示标题及返回键
     */
    public static final int RIGHT_MODE = 2;
    /**
     * 正常显示标题及返回键
     */
    public static final int RIGHT_NAVIGATION_MODE = 3;
    /**
     * 正常显示标题及右边文字导航
     */
    public static final int TEXT_MODE = 4;
    /**
     * 正常显示标题及右边文字导航、左边消息
     */
    public static final int MSG_NAVIGATION_MODE = 6;
    /**
     * 正常显示标题、右边文字导航、左边返回键
     */
    public static final int NAVIGATION_TEXT_MODE = 7;
    /**
     * 正常显示标题、左边返回图标（无点击事件）
     */
    public static final int NAVIGATION_TEXT_UNBACK = 8;

    /**
     * 跳转至新任务页面
     */
    public static final String TYPE_CLICK_ADD = "add_click";

    /**
     * 跳转至快递鬼页面
     */
    public static final String TYPE_CLICK_GHOST = "ghost_click";

    /**
     * 跳转至微信消息列表页面
     */
    public static final String TYPE_CLICK_WECHAT_MSG = "wechat_msg_click";
    /**
     * Kept from the constructor. The click handlers finish or start activities only when it is an
     * Activity instance; otherwise they do nothing.
     */
    private Context mContext;

    /**
     * In dp. setUpTextOption converts it with the display density, e.g. 5 × 3.0 = 15 px on a
     * screen with density 3.
     */
    private static final int DEFAULT_DRAWABLE_PADDING = 5;
    /**
     * All of these are looked up once in init from the inflated layout, and every setter works on
     * them. Both constructors run init, so they are set before any setter can be called.
     */
    private View mTopBar, mRedDot, mLeftClick;
    private TextView mTitleView, mRightText;
    private ImageView mLeftImage, mMiddleImage, mRightImgOne, mRightImgTwo;

    private LinearLayout mRightContainer;

    /**
     * Lets animAlpha return at once when a fade is already running. Only onAnimationEnd clears it.
     */
    private boolean mIsAnimate = false;

    /**
     * Built by showTipDialog on its first call and reused after that.
     */
    private CustomDialogNew mTipDialog;
    /**
     * Read at click time by mTextClickListener. It is set only through the two-argument setUpMode.
     */
    private boolean isNeedToShowTipDialog;

    public ComTopBarNew(Context context) {
        // Passes a null attribute set so both constructors share init.
        this(context, null);
    }

    public ComTopBarNew(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    private void init() {
        // Wrap content in both directions, unless the parent assigns other layout params when
        // adding this view.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // attachToRoot is false, so the bar itself is returned and is added at the end of init.
        // setBackground colors this inner bar, not the outer frame.
        mTopBar = LayoutInflater.from(mContext).inflate(R.layout.topbar_comm_header_new, this, false);
        mRedDot = (View) mTopBar.findViewById(R.id.red_dot);
        mLeftImage = (ImageView) mTopBar.findViewById(R.id.left_image);
        mMiddleImage = (ImageView) mTopBar.findViewById(R.id.middle_img);
        mLeftClick = (View) mTopBar.findViewById(R.id.left_click);
        mTitleView = (TextView) mTopBar.findViewById(R.id.topar_comm_header_title);
        mRightText = (TextView) mTopBar.findViewById(R.id.right_text);
        mRightImgOne = (ImageView) mTopBar.findViewById(R.id.right_img_one);
        mRightImgTwo = (ImageView) mTopBar.findViewById(R.id.right_img_two);
        mRightContainer = (LinearLayout) mTopBar.findViewById(R.id.right_container);
        mRightContainer.setGravity(Gravity.CENTER_VERTICAL);
        mRightText.setOnClickListener(this);
        mRightImgOne.setOnClickListener(this);
        mRightImgTwo.setOnClickListener(this);
        addView(mTopBar);
    }

    /**
     * Hides the two right images and the right text. It does not touch the left icon or its
     * listener, the middle image or the right container.
     */
    public void reset() {
        mRightImgOne.setVisibility(GONE);
        mRightImgTwo.setVisibility(GONE);
        mRightText.setVisibility(GONE);
    }

    /**
     * 设置标题
     *
     * @param receiveCount: 待揽件
     * @param dispatchCount:待交接
     */
    public void setSepcialTitle(int receiveCount, int dispatchCount) {
        // Formats the string resource with the two counts and parses the result as HTML, so markup
        // in the resource styles the title. With 3 and 5, they fill the first and second format
        // arguments.
        mTitleView.setText(
                Html.fromHtml(getResources().getString(R.string.comui_unhandover_sum, receiveCount, dispatchCount))
        );
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Applies the default title color from resources.
        setTitle(title, getResources().getColor(R.color.comm_color5));
    }

    /**
     * 设置标题(可设置颜色)
     * @param title
     * @param color
     */
    public void setTitle(String title, int color) {
        // A null title keeps the previous text, but the color is still applied.
        if (title != null) {
            mTitleView.setText(title);
        }
        mTitleView.setTextColor(color);
    }

    public void setTitle(int title) {
        setTitle(title,getResources().getColor(R.color.comm_color5));
    }

    public void setTitle(int title, int color) {
        // Here title is a string resource id, not a literal.
        mTitleView.setText(title);
        mTitleView.setTextColor(color);
    }

    /**
     * 设置标题字体加粗
     */
    public void setTitleBold() {
        // Sets fake bold on the TextView's paint, so it stays in effect through later setText
        // calls. No method here turns it off.
        mTitleView.getPaint().setFakeBoldText(true);
    }

    public void setLeftClick(View.OnClickListener onClickListener) {
        // Replaces whatever listener a setUpNavigate overload placed on the left click area.
        mLeftClick.setOnClickListener(onClickListener);
    }

    public void setBackground(int color) {
        mTopBar.setBackgroundColor(color);
    }


    //左边微信回复入口点击事件
    private View.OnClickListener mLeftWeChatMsgClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
           // Used as the left listener in MSG_NAVIGATION_MODE. It opens the message list directly,
           // with no confirm dialog.
           toActivityByType(TYPE_CLICK_WECHAT_MSG);
        }
    };

    private OnClickListener mLeftClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Outside an Activity context the back icon does nothing.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }
    };

    /**
     * textview点击事件
     */
    private OnClickListener mTextClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {

            // The flag is read on every click, so a later setUpMode(mode, flag) call takes effect
            // without rebuilding listeners.
            if (isNeedToShowTipDialog) {//需要弹框提示
                showTipDialog(TYPE_CLICK_ADD);
            } else { //不需要弹框提示
                toActivityByType(TYPE_CLICK_ADD);
            }
        }
    };

    /**
     * 选择设置页面模式
     * @param mode 0 表示正常显示标题
     *             1、2、3 表示显示标题及返回键
     *             4 表示显示标题及右边文字导航
     *             6 表示显示标题及右边文字导航、左边消息
     *             7 表示显示标题、右边文字导航及左边返回键
     *             8 表示显示标题及左边无点击事件的返回图标
     */
    public void setUpMode(int mode) {
        // reset runs first, but it leaves the left icon and its listener alone. NORMAL_MODE and
        // unknown modes therefore keep any left icon set earlier.
        reset();
        switch (mode) {
            // Modes 1, 2 and 3 give the same result: the back icon, which finishes the Activity on
            // click.
            case ComTopBarNew.NAVIGATION_MODE:
                setUpNavigate();
                break;
            case ComTopBarNew.RIGHT_MODE:
                setUpNavigate();
                break;
            case ComTopBarNew.RIGHT_NAVIGATION_MODE:
                setUpNavigate();
                break;
            case ComTopBarNew.TEXT_MODE:
                setUpTextNavigate(R.string.comui_new_task,mTextClickListener);
                break;
            // The right text opens the new-task flow. The left icon becomes the message icon,
            // whose click opens the message list instead of going back.
            case ComTopBarNew.MSG_NAVIGATION_MODE:
                setUpTextNavigate(R.string.comui_new_task,mTextClickListener);
                setUpNavigate(R.drawable.ic_chat_message, mLeftWeChatMsgClickListener);
                break;
            case ComTopBarNew.NAVIGATION_TEXT_MODE:
                setUpTextNavigate(R.string.comui_new_task,mTextClickListener);
                setUpNavigate();
                break;
            case ComTopBarNew.NAVIGATION_TEXT_UNBACK:
                setUpNavigetUnBack();
                break;
            default:
                break;
        }
    }


    /**
     * 选择设置页面模式，并设置点击新任务时是否弹框提示
     * @param mode
     * @param isNeedToShowTipDialog
     */
    public void setUpMode(int mode, boolean isNeedToShowTipDialog) {
        // Stored before setUpMode runs. It stays set for later one-argument setUpMode calls as
        // well.
        this.isNeedToShowTipDialog = isNeedToShowTipDialog;
        setUpMode(mode);
    }


    /**
     * 设置红点是否显示
     *
     * @param isShowRedDot
     */
    public void setRedDot(boolean isShowRedDot) {
        mRedDot.setVisibility(isShowRedDot ? VISIBLE : GONE);
    }

    /**
     * 显示文字按钮
     * @param rId 对应文字资源ID
     * @param clickListener 监听
     */
    public void setUpTextNavigate(@StringRes int rId, View.OnClickListener clickListener) {
        // Hides both right images so the text stands alone. The color comes from a fixed resource,
        // unlike the overload that takes a color.
        mRightImgOne.setVisibility(GONE);
        mRightImgTwo.setVisibility(GONE);
        mRightText.setVisibility(VISIBLE);
        mRightText.setText(rId);
        mRightText.setTextColor(getResources().getColor(R.color.comm_color3_new));
        // Replaces the listener that init registered on the right text.
        mRightText.setOnClickListener(clickListener);
    }

    /**
     * 显示文字按钮
     * @param rId 对应文字资源ID
     * @param color 颜色值
     * @param clickListener 监听
     */
    public void setUpTextNavigate(@StringRes int rId, @ColorInt int color, View.OnClickListener clickListener) {
        mRightImgOne.setVisibility(GONE);
        mRightImgTwo.setVisibility(GONE);
        mRightText.setVisibility(VISIBLE);
        mRightText.setText(rId);
        mRightText.setTextColor(color);
        mRightText.setOnClickListener(clickListener);
    }

    /**
     * 左边返回导航
     */
    public void setUpNavigate() {
        setUpNavigate(R.drawable.topbarnew_comm_back,mLeftClickListener);
    }


    /**
     * 设置返回图标，不响应点击
     */
    public void setUpNavigetUnBack() {
        // Passing null removes any earlier left listener, so the back icon shows but no listener
        // runs on click.
        setUpNavigate(R.drawable.topbarnew_comm_back,null);
    }
    /**
     * 左边返回导航
     *
     * @param rId
     * @param clickListener
     */
    public void setUpNavigate(int rId, View.OnClickListener clickListener) {
        // Resolves the drawable here and passes it on with res left at -1, so the drawable branch
        // is taken.
        setUpNavigate(mContext.getResources().getDrawable(rId), clickListener);
    }

    /**
     * Fills the right images with the fixed more and add selectors. The first listener goes to the
     * first image, the second to the second.
     */
    private void setUpNavigate(View.OnClickListener rightNavigateClickListener,
                               View.OnClickListener addIconClickListener) {
        setUpNavigate(R.drawable.selector_comm_top_bar_new_more, rightNavigateClickListener,
                R.drawable.selector_comm_top_bar_new_add, addIconClickListener);
    }

    /**
     * 右侧双图按钮
     *
     * @param rOne
     * @param clickListenerOne
     * @param rTwo
     * @param clickListenerTwo
     */
    private void setUpNavigate(int rOne, View.OnClickListener clickListenerOne, int rTwo,
                               View.OnClickListener clickListenerTwo) {
        mRightImgOne.setVisibility(VISIBLE);
        mRightImgTwo.setVisibility(VISIBLE);
        mRightImgOne.setImageResource(rOne);
        mRightImgTwo.setImageResource(rTwo);
        mRightImgOne.setOnClickListener(clickListenerOne);
        mRightImgTwo.setOnClickListener(clickListenerTwo);
    }

    private void setUpNavigate(int lNavi, View.OnClickListener navigateClickListener, View.OnClickListener rightNavigateClickListener,
                               View.OnClickListener addIconClickListener) {
        setUpNavigate(lNavi, navigateClickListener, R.drawable.selector_comm_top_bar_new_more,
                rightNavigateClickListener, R.drawable.selector_comm_top_bar_new_add,
                addIconClickListener);
    }


    /**
     * 设置左边返回按钮和右边两个icon
     *
     * @param lNavi
     * @param navigateClickListener
     * @param rOne
     * @param clickListenerOne
     * @param rTwo
     * @param clickListenerTwo
     */
    private void setUpNavigate(int lNavi, View.OnClickListener navigateClickListener, int rOne,
                               View.OnClickListener clickListenerOne, int rTwo,
                               View.OnClickListener clickListenerTwo) {
        // Sets the left icon first, then shows both right images.
        setUpNavigate(lNavi, navigateClickListener);
        setUpNavigate(rOne, clickListenerOne, rTwo, clickListenerTwo);
    }

    public void setUpNavigate(Drawable drawable, View.OnClickListener clickListener) {
        // -1 tells the three-argument form to use the drawable rather than a resource id.
        setUpNavigate(drawable, -1, clickListener);
    }

    /**
     * 设置左边图标及点击事件，res 为 -1 时使用 drawable，否则使用 res
     */
    public void setUpNavigate(Drawable drawable, int res, View.OnClickListener clickListener) {
        // With a drawable and res -1, the drawable is shown. With any other res, that resource
        // wins even if a drawable was given. With a null drawable and -1, the image stays
        // unchanged. The listener is replaced in every case, including with null.
        if (drawable != null && res == -1) {
            mLeftImage.setImageDrawable(drawable);
        } else if (res != -1) {
            mLeftImage.setImageResource(res);
        }
        mLeftClick.setOnClickListener(clickListener);
    }

    public void setMiddleImgOption(View.OnClickListener clickListener) {
        setMiddleImgOption(R.drawable.topbarnew_comm_down,clickListener);
    }

    public void setMiddleImgOption(int res, View.OnClickListener clickListener) {
        mMiddleImage.setVisibility(VISIBLE);
        mMiddleImage.setImageResource(res);
        mMiddleImage.setOnClickListener(clickListener);
        // The title also gets the listener, so tapping either the arrow image or the title runs
        // it.
        mTitleView.setOnClickListener(clickListener);
        mMiddleImage.setOnClickListener(clickListener);
    }

    /**
     * 设置右边文字按钮，icon 为 -1 时不显示图标
     */
    public void setUpTextOption(int icon, String option, View.OnClickListener clickListener) {
        // Unlike setUpTextNavigate, this leaves the right images as they are, so text and images
        // can show together.
        mRightText.setVisibility(VISIBLE);
        if (icon != -1) {
            Drawable drawable = getResources().getDrawable(icon);
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
            // first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mRightText.setCompoundDrawables(drawable, null, null, null);
            mRightText.setCompoundDrawablePadding((int) (DEFAULT_DRAWABLE_PADDING
                    * getResources().getDisplayMetrics().density));
        }
        // An empty or null option keeps the previous text, and a null listener keeps the previous
        // one.
        if (!TextUtils.isEmpty(option)) {
            mRightText.setText(option);
        }
        if (clickListener != null) {
            mRightText.setOnClickListener(clickListener);
        }
    }

    public void setUpImgOneOption(int res, View.OnClickListener clickListener) {
        setUpImgOneOption(res);
        mRightImgOne.setOnClickListener(clickListener);
        // Each ImgOne and ImgTwo setter hides the right container. That makes them and
        // setUpImgMultiOption mutually exclusive in what they show.
        mRightContainer.setVisibility(GONE);
    }

    public void setUpImgOneOption(int res) {
        mRightImgOne.setVisibility(VISIBLE);
        mRightImgOne.setImageResource(res);
        mRightContainer.setVisibility(GONE);
    }

    public void setUpImgOneOption(View.OnClickListener clickListener) {
        mRightImgOne.setVisibility(VISIBLE);
        // Uses the fixed more selector as the icon.
        mRightImgOne.setImageResource(R.drawable.selector_comm_top_bar_new_more);
        mRightImgOne.setOnClickListener(clickListener);
        mRightContainer.setVisibility(GONE);
    }

    public void setUpImgTwoOption(int resOne, View.OnClickListener clickListenerOne, int resTwo,
                                  View.OnClickListener clickListenerTwo) {
        // Configures the second image first. setUpImgOneOption then handles the first image and
        // also hides the container.
        mRightImgTwo.setVisibility(VISIBLE);
        mRightImgTwo.setImageResource(resTwo);
        mRightImgTwo.setOnClickListener(clickListenerTwo);
        setUpImgOneOption(resOne, clickListenerOne);
        mRightContainer.setVisibility(GONE);
    }

    /**
     * 设置多种按钮
     * @param imgViews
     */
    public void setUpImgMultiOption(ImageView... imgViews) {
        // Hides the single right items and shows the container instead.
        mRightImgOne.setVisibility(GONE);
        mRightImgTwo.setVisibility(GONE);
        mRightText.setVisibility(GONE);
        mRightContainer.setVisibility(VISIBLE);

        // Views are appended to whatever the container already holds. Each view must have no
        // parent yet, or addView throws IllegalStateException.
        for (ImageView imgView : imgViews) {
            mRightContainer.addView(imgView);
        }
    }

    /**
     * Gives callers direct access to add or remove views in the container.
     */
    public LinearLayout getRightContainer(){
        return mRightContainer;
    }

    public void setUpImgTwoOption(View.OnClickListener clickListenerOne,
                                  View.OnClickListener clickListenerTwo) {
        // Keeps the second image's current drawable and sets only its listener. The first image
        // gets the more selector.
        mRightImgTwo.setVisibility(VISIBLE);
        mRightImgTwo.setOnClickListener(clickListenerTwo);
        setUpImgOneOption(clickListenerOne);
    }

    /**
     * 渐隐渐现切换动画
     */
    private void animAlpha(final View show, final View hide) {

        if (mIsAnimate) {
            return;
        }
        mIsAnimate = true;
        // Animates from 0 to 1. Each frame sets show's alpha to the value and hide's alpha to its
        // complement, e.g. at 0.3, show is 0.3 and hide is 0.7.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float alpha = (float) animation.getAnimatedValue();
                show.setAlpha(alpha);
                hide.setAlpha(1 - alpha);
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Both views are made visible at the start so the cross-fade can be seen. At the
                // end, hide leaves the layout with GONE.
                show.setVisibility(VISIBLE);
                hide.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hide.setVisibility(GONE);
                mIsAnimate = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // The whole fade takes 500 ms.
        alphaAnimator.setDuration(500);
        alphaAnimator.start();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 展示提示信息
     * @param typeClick 页面类型(新任务点击、快递鬼点击、微信消息点击)
     */
    private void showTipDialog(final String typeClick) {
       // The dialog is built only once, so its confirm button keeps the typeClick from the first
       // call. Later calls reuse that dialog.
       if (mTipDialog == null) {
           mTipDialog = new CustomDialogNew.Builder(mContext)
                   .setTitle(R.string.comui_tv_remind_dialog_tips)
                   .setMessage(R.string.comui_is_finish_current_task)
                   .setNegativeButton(R.string.comui_cancel, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   })
                   .setPositiveButton(R.string.comui_btn_confirm,
                           new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // Dismisses first, then runs the confirm handling.
                                   dialog.dismiss();
                                   handleTipDialogConfirm(typeClick);
                               }
                           })
                   .create();
       }
        mTipDialog.show();
    }

    /**
     * 处理提示信息的 确定点击事件
     * @param type 确定类型
     */
    private void handleTipDialogConfirm(String type) {
        // Starts the activity for the fixed action first, then the activity chosen by
        // toActivityByType, so the two start in that order.
        if (mContext instanceof Activity) {
            final Intent intent = new Intent("com.elmelix.unite.courier_home");
            mContext.startActivity(intent);
        }
        toActivityByType(type);
    }

    /**
     * 处理提示信息的 取消点击事件
     * @param type 取消类型
     */
    private void handleTipDialogCancel(String type) {
        toActivityByType(type);
    }


    /**
     * 根据点击事件类型进行跳转相关页面
     * @param type 点击事件类型(微信消息回复、新任务、快递鬼页面)
     */
    private void toActivityByType(String type) {
        // A switch on String uses equals, so type must be non-null. An unknown type falls to
        // default and starts nothing. Each case starts an activity by implicit intent action, and
        // only when the context is an Activity.
        switch (type) {
            case TYPE_CLICK_WECHAT_MSG:    //回复微信
                if (mContext instanceof Activity) {
                    final Intent intent = new Intent("com.elmelix.unite.wechat.WechatMessageListActivity");
                    mContext.startActivity(intent);
                }
                break;
            case TYPE_CLICK_ADD:    //新任务
                if (mContext instanceof Activity) {
                    final Intent intent = new Intent("com.elmelix.unite.takex.view.activity.AddReceiveTaskActivity");
                    mContext.startActivity(intent);
                }
                break;
            case TYPE_CLICK_GHOST:  //快递鬼
                if (mContext instanceof Activity) {
                    final Intent intent = new Intent("com.elmelix.unite.newui.activity.HomeGhostNewActivity");
                    mContext.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


}
