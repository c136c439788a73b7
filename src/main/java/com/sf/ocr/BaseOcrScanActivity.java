/*
 * Activity counterpart of the scanning fragment: it runs full screen without a title, builds an
 * OcrView with the key from its launch intent, and sends each result to dealResult. onCreate
 * builds the view and its manager, onStart adds the view to the subclass container the first time,
 * and onResume and onPause open and close the camera through the view. The view is created only in
 * onCreate, so it lasts for the whole activity.
 */
package com.sf.ocr;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.sf.AbstractManager;
import com.sf.camera.FocusMode;

@Deprecated
public abstract class BaseOcrScanActivity extends Activity {
	private boolean mIsAdded;
	protected AbstractManager mManager;
	protected OcrView mOcrView;

  protected abstract void dealResult(long newJobId, String barCode);

  public abstract ViewGroup getContainer();

  public com.sf.widget.OcrView getOcrView() {
    return null;
  }

	@Override
	protected void onCreate(Bundle bundle) {
    // The title feature and full-screen flag are set before super.onCreate and before any content
    // view, because requestWindowFeature must come before content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(bundle);

      // A missing intent and a missing extra both fall back to the fixed default key.
      String key = (getIntent() != null)
              ? getIntent().getStringExtra("EXTRA_APP_KEY")
              : null;
      if (key == null) {
          key = "YOUR_APP_KEY";
      }
    mOcrView = new OcrView(this);
    mOcrView.setAppKey(key);
    mOcrView.setOrcResultCallback(
            new OcrView.OcrResultCallback() {
              @Override
              public void handleResult(SimpleOcrResult ocrResult) {
                BaseOcrScanActivity.this.dealResult(ocrResult.jobId, ocrResult.barCode);
              }
            });
      // Beep, periodic focus and the 1000 ms period are set as soon as the view exists, before
      // surfaceCreated opens the camera.
      mManager = mOcrView.getOcrManager();
      mManager.enableBeep(true);
      // 设置对焦模式为定时对焦
      mManager.setFocusMode(FocusMode.FOCUS_MODE_PERIOD);
      mManager.setFocusPeriod(1000L);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mOcrView.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mOcrView.resume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Keeps later onStart calls, such as after returning from another screen, from adding the
		// view a second time.
		if (!mIsAdded)
		{
			mIsAdded = true;
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// A null container means getOcrView must be overridden; if both return null, addView
			// throws.
			ViewGroup container = getContainer();
			if (container == null) {
			  container = getOcrView();
      }
			// Index 0 places the camera view below the container's existing children.
			container.addView(mOcrView, 0, layoutParams);
			if (container instanceof com.sf.widget.OcrView) {
        ((com.sf.widget.OcrView) container).getRadioBtnLight().setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                  @Override
                  public void onCheckedChanged(CompoundButton btn, boolean checked) {
                    if (checked)
                      mManager.openFlashlight();
                    else
                      mManager.offFlashlight();
                  }
                });
      }
		}
	}
}
