/*
 * Built-in scanner screen that adds an overlay layout and a flashlight toggle on top of the camera
 * preview that ScannerView creates. The overlay is added after the superclass constructor has
 * placed the preview, so it sits above the preview. The crop rectangle given to the ScannerManager
 * is computed on demand from the position of the overlay's crop layout, measured relative to this
 * view. The checkbox turns the flashlight on or off through that same manager.
 */
package com.sf.scan;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sf.scanner.R;

/**
 * 内置界面
 */
public class DefaultScannerView extends ScannerView {
    /**
     * Inflated with attachToRoot set to false and then added explicitly, so the height comes from
     * the dimen resource and not from the layout's own params.
     */
    private View overlayView;
    private ScannerManager scannerManager;

    public DefaultScannerView(Context context) {
        super(context);
        bindTextureListener();
        addPreviewView();
    }

    public DefaultScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindTextureListener();
        addPreviewView();
    }

    public DefaultScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindTextureListener();
        addPreviewView();
    }

    private void bindTextureListener() {
        // 置于顶部预览View之上
        overlayView = LayoutInflater.from(getContext()).inflate(R.layout.default_overlay_view, this, false);
        addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.y713)));

        // findViewById searches this view's children, and that includes the overlay that was just
        // added.
        CheckBox checkBox = (CheckBox) findViewById(R.id.btnLight);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The manager is assigned in addPreviewView, which the constructors run right
                    // after this method, so it is set before any user can tap the box.
                    scannerManager.openFlashlight();
                } else {
                    scannerManager.offFlashlight();
                }
            }
        });
    }

    private void addPreviewView() {
        // The manager was already created by the superclass constructor, so it is available here.
        scannerManager = getScannerManager();
        scannerManager.setCropCallback(new CropCallback() {
            @Override
            public Rect onCropRect() {
                return getCropRect();
            }
        });
    }

    /**
     * Example: crop layout on screen at (100,300), this view at (0,200), size 500x400, giving
     * Rect(100,100,600,500).
     */
    private Rect getCropRect() {
        View cropLayout = overlayView.findViewById(R.id.capture_crop_layout);
        int[] location1 = new int[2];
        cropLayout.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        getLocationOnScreen(location2);

        int left = location1[0] - location2[0];
        int top = location1[1] - location2[1];
        int right = left + cropLayout.getWidth();
        int bottom = top + cropLayout.getHeight();
        return new Rect(left, top, right, bottom);
    }
}
