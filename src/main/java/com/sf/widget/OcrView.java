/*
 * Deprecated container that inflates include_ocr_layout into itself and gives callers the inflated
 * root and its btnLight check box.
 */
package com.sf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.sf.scanner.R;

@Deprecated
public class OcrView extends RelativeLayout {

    private View ocrLayout;//弹出View的根布局
    protected CheckBox radioBtnLight;
    private Context context;

    //Constractors

    public OcrView(Context context) {
        // Both shorter constructors chain to the three-argument one, so initView runs once
        // whichever constructor is used.
        this(context, null);
    }

    public OcrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated with attachToRoot false so its layout params come from this parent, then added
        // explicitly after the check box is looked up.
        ocrLayout = LayoutInflater.from(context).inflate(R.layout.include_ocr_layout, this, false);
        radioBtnLight = (CheckBox) ocrLayout.findViewById(R.id.btnLight);
        this.addView(ocrLayout);

    }

    public View getOcrView() {
        return ocrLayout;
    }

    public CheckBox getRadioBtnLight() {
        return radioBtnLight;
    }
}
