/*
 * Builds a reusable top bar by inflating one header layout into this FrameLayout and exposing
 * setters for the title, the left back area, a title arrow, and a right area that holds either a
 * text button, two image buttons or a container of caller-supplied images. setUpMode first hides
 * the right-side views through reset and then applies a preset, so a call to it undoes earlier
 * right-side setups. Preset click listeners either finish the hosting Activity or launch screens
 * by implicit intent action, and the add action can first ask for confirmation in a dialog that is
 * built once and then reused. Every launch and the finish call run only when the bar's Context is
 * an Activity.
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
import android.support.annotation.DrawableRes;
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

public class ComTopBar extends FrameLayout implements View.OnClickListener {
    public static final int NORMAL_MODE = 0;
    public static final int NAVIGATION_MODE = 1;
    public static final int RIGHT_MODE = 2;
    public static final int RIGHT_NAVIGATION_MODE = 3;
    public static final int TEXT_MODE = 4;
    public static final int MSG_NAVIGATION_MODE = 6;
    public static final int NAVIGATION_TEXT_MODE = 7;
    public static final int NAVIGATION_TEXT_UNBACK = 8;
    public static final String TYPE_CLICK_WECHAT_MSG = "wechat_msg_click";
    public static final String TYPE_CLICK_ADD = "add_click";
    public static final String TYPE_CLICK_GHOST = "ghost_click";
    /**
     * Multiplied by the screen density before use, so on a density of 3.0 it becomes 15 pixels.
     */
    private static final int DEFAULT_DRAWABLE_PADDING = 5; // in dp
    private Context mContext;
    private View mTopBar;
    private View mLeftClick;
    private ImageView mLeftImage;// 显示返回图标或者撤销图标
    private ImageView mMiddleImage;// 标题右方向下图标
    private TextView mTitleView;
    private TextView mRightText;
    private ImageView mRightImgOne;
    private ImageView mRightImgTwo;
    private LinearLayout mRightContainer;
    private CustomDialogNew mTipDialog;
    /**
     * Shown or hidden only through setRedDot; nothing else in this class changes it.
     */
    private View mRedDot;
    private boolean isNeedToShowTipDialog; // 标志当点击新增时，当前是否含有未完成的任务需提示确认

    public ComTopBar(Context context) {
        this(context, null);
    }

    public ComTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {

        // The inflated header below is not attached on inflation and is added afterwards as the
        // only child, so every lookup that follows searches that header.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTopBar = LayoutInflater.from(mContext).inflate(R.layout.topbar_comm_header_new, this, false);
        mRedDot = mTopBar.findViewById(R.id.red_dot);
        mLeftImage = (ImageView) mTopBar.findViewById(R.id.left_image);
        mMiddleImage = (ImageView) mTopBar.findViewById(R.id.middle_img);
        mLeftClick = mTopBar.findViewById(R.id.left_click);
        mTitleView = (TextView) mTopBar.findViewById(R.id.topar_comm_header_title);
        mRightText = (TextView) mTopBar.findViewById(R.id.right_text);
        mRightImgOne = (ImageView) mTopBar.findViewById(R.id.right_img_one);
        mRightImgTwo = (ImageView) mTopBar.findViewById(R.id.right_img_two);
        mRightContainer = (LinearLayout) mTopBar.findViewById(R.id.right_container);
        mRightContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The right-side views start with this class's own listener, whose onClick does nothing;
        // the setup methods replace it with the real handler.
        mRightText.setOnClickListener(this);
        mRightImgOne.setOnClickListener(this);
        mRightImgTwo.setOnClickListener(this);

        this.addView(mTopBar);

    }

    /**
     * Hides only the right text and the two right images; the title, left icon, middle arrow, red
     * dot and right container keep their current state.
     */
    public void reset() {
        mRightImgOne.setVisibility(GONE);
        mRightImgTwo.setVisibility(GONE);
        mRightText.setVisibility(GONE);
    }

    /**
     * The two counts fill the string resource's format arguments, and the result is parsed as HTML
     * so that markup in the resource styles parts of the title.
     */
    public void setSepcialTitle(int clearCount, int allCount) {
        String unHand = getResources().getString(R.string.comui_unhandover_sum, clearCount, allCount);
        mTitleView.setText(Html.fromHtml(unHand));
    }

    public void setTitle(String title) {
        setTitle(title, getResources().getColor(R.color.comm_color5));
    }

    /**
     * A null title keeps the current text but the color is still applied.
     */
    public void setTitle(String title, int color) {
        if (title != null) {
            mTitleView.setText(title);
        }
        mTitleView.setTextColor(color);
    }

    public void setTitle(int titleId) {
        setTitle(titleId, getResources().getColor(R.color.comm_color5));
    }

    public void setTitle(int titleId, int color) {
        mTitleView.setText(titleId);
        mTitleView.setTextColor(color);
    }

    public void setTitleBold() {
        mTitleView.getPaint().setFakeBoldText(true);
    }

    public void setLeftClick(OnClickListener listener) {
        mLeftClick.setOnClickListener(listener);
    }

    public void setBackground(@ColorInt int color){
        mTopBar.setBackgroundColor(color);
    }

    /**
     * Because reset runs first, each mode starts from a hidden right side. RIGHT_MODE and
     * RIGHT_NAVIGATION_MODE currently set up the same back navigation as NAVIGATION_MODE.
     * MSG_NAVIGATION_MODE replaces the back icon with a chat icon that opens the message screen,
     * and values that match no case leave the right side hidden.
     */
    public void setUpMode(int mode) {
        reset();
        switch (mode) {
            case NORMAL_MODE:
                break;
            case NAVIGATION_MODE:
                setUpNavigate();
                break;
            case RIGHT_MODE:
                setUpNavigate();
                break;
            case RIGHT_NAVIGATION_MODE:
                setUpNavigate();
                break;
            case TEXT_MODE:
                setUpTextNavigate(R.string.comui_new_task, mTextClickListener);
                break;
            case NAVIGATION_TEXT_MODE:
                setUpTextNavigate(R.string.comui_new_task, mTextClickListener);
                setUpNavigate();
                break;
            case NAVIGATION_TEXT_UNBACK:
                setUpNavigetUnBack();
                break;
            case MSG_NAVIGATION_MODE:
                setUpTextNavigate(R.string.comui_new_task, mTextClickListener);
                setUpNavigate(R.drawable.ic_chat_message, mLeftWeChatMsgClickListener);
                break;

            default:
                break;
        }
    }

    /**
     * The flag is stored before the mode is applied, so the add text created by the mode reads the
     * new value on its next click.
     */
    public void setUpMode(int mode, boolean isNeedToShowTipDialog) {
        this.isNeedToShowTipDialog = isNeedToShowTipDialog;
        setUpMode(mode);
    }

    @Override
    public void onClick(View v) {
    }

    public void setRedDot(boolean isVisible) {
        mRedDot.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private OnClickListener mLeftWeChatMsgClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toActivityByType(TYPE_CLICK_WECHAT_MSG);
        }
    };

    /**
     * Finishes the hosting screen only when the bar was created with an Activity context; with any
     * other context a click on the back area does nothing.
     */
    private OnClickListener mLeftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }
    };

    /**
     * Reads isNeedToShowTipDialog at click time rather than at setup time, so setUpMode(mode,
     * flag) can change the behaviour of an add button that already exists.
     */
    private OnClickListener mTextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isNeedToShowTipDialog) {
                showTipDialog(TYPE_CLICK_ADD);
            } else {
                toActivityByType(TYPE_CLICK_ADD);
            }
        }
    };

    /**
     * Hides both right images so that only the text button is visible, and applies the fixed theme
     * color instead of a color from the caller.
     */
    public void setUpTextNavigate(@StringRes final int textId, OnClickListener listener) {

        mRightImgOne.setVisibility(GONE);
        mRightImgTwo.setVisibility(GONE);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(textId);
        mRightText.setTextColor(getResources().getColor(R.color.comm_color3_new));
        mRightText.setOnClickListener(listener);
    }


    public void setUpTextNavigate(@StringRes final int textId, @ColorInt int color, OnClickListener listener) {
        mRightImgOne.setVisibility(GONE);
        mRightImgTwo.setVisibility(GONE);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(textId);
        mRightText.setTextColor(color);
        mRightText.setOnClickListener(listener);
    }


    public void setUpNavigate() {
        setUpNavigate(R.drawable.topbarnew_comm_back, mLeftClickListener);
    }

    /**
     * Shows the back icon but passes a null listener, so the left area does not finish the screen.
     */
    public void setUpNavigetUnBack() {
        setUpNavigate(R.drawable.topbarnew_comm_back, null);
    }

    public void setUpNavigate(final int drawId, OnClickListener listener) {
        setUpNavigate(mContext.getResources().getDrawable(drawId), listener);
    }

    private void setUpNavigate(OnClickListener leftImageListener, OnClickListener rightImageListener) {
        setUpNavigate(R.drawable.selector_comm_top_bar_new_more, leftImageListener, R.drawable.selector_comm_top_bar_new_add, rightImageListener);
    }

    private void setUpNavigate(@DrawableRes int oneDrawId, OnClickListener leftImageListener, @DrawableRes
            int twoDrawId, OnClickListener rightImageListener) {
        mRightImgOne.setVisibility(View.VISIBLE);
        mRightImgTwo.setVisibility(View.VISIBLE);
        mRightImgOne.setImageResource(oneDrawId);
        mRightImgTwo.setImageResource(twoDrawId);

        mRightImgOne.setOnClickListener(leftImageListener);
        mRightImgTwo.setOnClickListener(rightImageListener);

    }

    /**
     * Sets the left icon from oneDrawId, then uses the fixed more and add drawables for the two
     * right images; rightImgListener goes to the first right image and leftImgListener to the
     * second.
     */
    private void setUpNavigate(@DrawableRes int oneDrawId, OnClickListener oneClickListener, OnClickListener rightImgListener, OnClickListener leftImgListener) {
        setUpNavigate(oneDrawId, oneClickListener, R.drawable.selector_comm_top_bar_new_more, rightImgListener, R.drawable.selector_comm_top_bar_new_add, leftImgListener);
    }

    /**
     * Applies the left icon first and then the two right images, each through its own overload.
     */
    private void setUpNavigate(@DrawableRes int oneDrawId, OnClickListener oneClickListener, @DrawableRes int twoDrawId, OnClickListener twoClickListener, @DrawableRes int threeDrawId, OnClickListener rightImgListener) {
        setUpNavigate(oneDrawId, oneClickListener);
        setUpNavigate(twoDrawId, twoClickListener, threeDrawId, rightImgListener);
    }


    public void setUpNavigate(Drawable drawable, OnClickListener listener) {
        setUpNavigate(drawable, -1, listener);
    }

    /**
     * A resource id other than -1 takes priority over the drawable. For example, (icon, -1, l)
     * shows icon, (null, R.drawable.x, l) shows x, and (null, -1, l) leaves the image unchanged.
     * The listener is replaced in every case, including with null.
     */
    public void setUpNavigate(Drawable drawable, int res, OnClickListener listener) {
        if (drawable != null && res == -1) {
            mLeftImage.setImageDrawable(drawable);
        } else if (res != -1) {
            mLeftImage.setImageResource(res);
        }
        mLeftClick.setOnClickListener(listener);
    }

    public void setMiddleImgOption(OnClickListener listener) {
        setMiddleImgOption(R.drawable.topbarnew_comm_down, listener);

    }


    /**
     * The same listener goes to both the arrow and the title, so a tap on either one triggers it.
     */
    public void setMiddleImgOption(@DrawableRes int drawableRes, OnClickListener listener) {
        mMiddleImage.setVisibility(VISIBLE);
        mMiddleImage.setImageResource(drawableRes);
        mMiddleImage.setOnClickListener(listener);
        mTitleView.setOnClickListener(listener);
        mMiddleImage.setOnClickListener(listener);
    }


    /**
     * 设置右边 文字
     *
     * @param iconId   设置文字前面的图片
     * @param txt      设置文字
     * @param listener
     */
    public void setUpTextOption(int iconId, String txt, OnClickListener listener) {
        // A value of -1 for iconId means no icon, an empty or null text keeps the previous text,
        // and a null listener keeps the previous listener, so repeated calls can change just one
        // part.
        mRightText.setVisibility(View.VISIBLE);

        if (iconId != -1) {
            Drawable drawable = getResources().getDrawable(iconId);
            // Compound drawables need explicit bounds, so the icon uses its intrinsic size; with a
            // density of 2.0 the gap to the text is 10 pixels.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mRightText.setCompoundDrawables(drawable, null, null, null);
            mRightText.setCompoundDrawablePadding((int) (DEFAULT_DRAWABLE_PADDING * getResources().getDisplayMetrics().density));
        }
        if (!TextUtils.isEmpty(txt)) {
            mRightText.setText(txt);
        }

        if (listener != null) {
            mRightText.setOnClickListener(listener);
        }
    }

    /**
     * Hiding the right container keeps multi-image content from showing next to the single image.
     */
    public void setUpImgOneOption(int resId, OnClickListener listener) {
        setUpImgOneOption(resId);
        mRightImgOne.setOnClickListener(listener);
        mRightContainer.setVisibility(GONE);
    }

    public void setUpImgOneOption(int resId) {
        mRightImgOne.setVisibility(View.VISIBLE);
        mRightImgOne.setImageResource(resId);
        mRightContainer.setVisibility(GONE);
    }

    public void setUpImgOneOption(OnClickListener listener) {
        mRightImgOne.setVisibility(View.VISIBLE);
        mRightImgOne.setImageResource(R.drawable.selector_comm_top_bar_new_more);
        mRightImgOne.setOnClickListener(listener);
        mRightContainer.setVisibility(GONE);
    }

    /**
     * The first pair fills the first right image and the second pair fills the second right image,
     * whatever the parameter names suggest; the right text is left as it is.
     */
    public void setUpImgTwoOption(int rightResId, OnClickListener rightListener, int leftResId, OnClickListener leftListener) {
        mRightImgTwo.setVisibility(View.VISIBLE);
        mRightImgTwo.setImageResource(leftResId);
        mRightImgTwo.setOnClickListener(leftListener);

        setUpImgOneOption(rightResId, rightListener);
        mRightContainer.setVisibility(GONE);
    }

    /**
     * Hides the standard right views and appends the given images to the container, after any
     * views it already holds; a view that already has a parent causes addView to throw.
     */
    public void setUpImgMultiOption(ImageView... imageViews) {
        mRightImgOne.setVisibility(GONE);
        mRightImgTwo.setVisibility(GONE);
        mRightText.setVisibility(GONE);
        mRightContainer.setVisibility(VISIBLE);
        for (ImageView imageView : imageViews) {
            mRightContainer.addView(imageView);
        }
    }

    public LinearLayout getRightContainer() {
        return mRightContainer;
    }

    /**
     * The second right image keeps whatever drawable it already had, while the first right image
     * receives the default more icon.
     */
    public void setUpImgTwoOption(OnClickListener rightListener, OnClickListener leftListener) {
        mRightImgTwo.setVisibility(View.VISIBLE);
        mRightImgTwo.setOnClickListener(leftListener);

        setUpImgOneOption(rightListener);
    }

    /**
     * Set to true for the duration of a fade so that calls made in the meantime return at once
     * instead of starting a second animation.
     */
    private boolean mIsAnimate = false;

    private void animAlpha(final View show, final View hide) {
        if (mIsAnimate) {
            return;
        }
        mIsAnimate = true;
        // The animated value runs from 0 to 1 over 500 ms, so at 250 ms the shown view and the
        // hidden view both have alpha 0.5.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                show.setAlpha(alpha);
                hide.setAlpha(1f - alpha);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Both views must be visible at the start for the cross-fade to be seen; only the
                // fading view is set to GONE at the end.
                show.setVisibility(View.VISIBLE);
                hide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hide.setVisibility(View.GONE);
                mIsAnimate = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(500);
        anim.start();
    }

    /**
     * The dialog is built on the first call and cached, and its confirm handler keeps the type
     * passed to that first call, so later calls reuse both the dialog and that type.
     */
    private void showTipDialog(final String type) {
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
                    .setPositiveButton(R.string.comui_btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before any screen is launched.
                            dialog.dismiss();
                            handleTipDialogConfirm(type);
                        }
                    })
                    .create();
        }
        mTipDialog.show();
    }

    /**
     * With an Activity context, the home screen is started before the screen for the type, so the
     * typed screen is started last.
     */
    private void handleTipDialogConfirm(final String type) {
        if (mContext instanceof Activity) {
            Intent intent = new Intent("com.elmelix.unite.courier_home");
            mContext.startActivity(intent);
        }

        toActivityByType(type);
    }

    private void handleTipDialogCancel(String type) {
        toActivityByType(type);
    }

    /**
     * Each type launches its screen by an implicit intent action, and only when the context is an
     * Activity; a type that matches no case launches nothing.
     */
    private void toActivityByType(String type) {
        switch (type) {
            case TYPE_CLICK_WECHAT_MSG:
                if (mContext instanceof Activity) {
                    Intent intent = new Intent("com.elmelix.unite.wechat.WechatMessageListActivity");
                    mContext.startActivity(intent);
                }
                break;
            case TYPE_CLICK_GHOST:
                if (mContext instanceof Activity) {
                    Intent intent = new Intent("com.elmelix.unite.newui.activity.HomeGhostNewActivity");
                    mContext.startActivity(intent);
                }
                break;

            case TYPE_CLICK_ADD:
                if (mContext instanceof Activity) {
                    Intent intent = new Intent("com.elmelix.unite.takex.view.activity.AddReceiveTaskActivity");
                    mContext.startActivity(intent);
                }
                break;
        }
    }
}
