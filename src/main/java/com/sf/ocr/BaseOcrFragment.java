/*
 * Fragment base that builds a scanning OcrView from the app key in its arguments, sends each
 * completed result to the subclass, and ties the view's camera to the fragment lifecycle. onCreate
 * builds the view and its manager. onStart adds the view at index 0 of the subclass container, or
 * of the widget OcrView when no container is given. onResume and onPause start and stop the
 * camera, and onDestroyView detaches and drops the view so the next onStart builds a new one.
 * mIsAdded and mOcrView are shared by these callbacks so the view is added once per view creation.
 */
package com.sf.ocr;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sf.AbstractManager;
import com.sf.camera.FocusMode;

/**
 * Base fragment that hosts an OcrView, forwards each completed scan to dealResult, and inserts the
 * view into the subclass container on the first start after each view creation.
 */
@Deprecated
public abstract class BaseOcrFragment extends Fragment {
	/**
	 * True from the add in onStart until onDestroyView, so repeated onStart calls do not add the
	 * same view twice.
	 */
	private boolean mIsAdded;
	protected AbstractManager mManager;
	protected OcrView mOcrView;

  /**
   * Receives the job id and barcode of each result the manager completes, after its beep and
   * vibration.
   */
  protected abstract void dealResult(long newJobId, String barCode);

  /**
   * May return null, in which case getOcrView supplies the container; if both are null, addView in
   * onStart throws.
   */
  public abstract ViewGroup getContainer();

  /**
   * Returning null by default means a subclass must override this or getContainer; a widget
   * OcrView returned here also gets its light button wired to the flashlight.
   */
  public com.sf.widget.OcrView getOcrView() {
    return null;
  }

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		createOcrView();
	}

	/** The view releases its camera and engine when detached, so each view creation needs a new one. */
	private void createOcrView() {
      // Absent arguments and a missing key both fall back to the fixed default key.
      String key = (getArguments() != null)
              ? getArguments().getString("EXTRA_APP_KEY")
              : null;
      if (key == null) {
          key = "YOUR_APP_KEY";
      }
    mOcrView = new OcrView(getActivity());
    mOcrView.setAppKey(key);
    mOcrView.setOrcResultCallback(
            new OcrView.OcrResultCallback() {
              @Override
              public void handleResult(SimpleOcrResult ocrResult) {
                BaseOcrFragment.this.dealResult(ocrResult.jobId, ocrResult.barCode);
              }
            });

      // The manager comes from the view, so it is replaced whenever createOcrView runs and always
      // belongs to the current mOcrView.
      mManager = mOcrView.getOcrManager();
      mManager.enableBeep(true);
      // 设置对焦模式为定时对焦
      mManager.setFocusMode(FocusMode.FOCUS_MODE_PERIOD);
      // Waits 1000 ms between focus attempts in the periodic mode.
      mManager.setFocusPeriod(1000L);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mOcrView.pause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Detaching the view triggers its onDetachedFromWindow, which releases the manager and
		// engine before the reference is dropped.
		if (mOcrView.getParent() instanceof ViewGroup) {
			((ViewGroup) mOcrView.getParent()).removeView(mOcrView);
		}
		// Cleared together with mOcrView so the next onStart builds and adds a new view.
		mIsAdded = false;
		mOcrView = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mOcrView.resume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (!mIsAdded)
		{
			// Null only after onDestroyView; the first start after onCreate reuses the view built
			// there.
			if (mOcrView == null) {
				createOcrView();
			}
			mIsAdded = true;
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ViewGroup container = getContainer();
			if (container == null) {
			  container = getOcrView();
      }
			// Index 0 places the camera view beneath any children the container already has.
			container.addView(mOcrView, 0, layoutParams);
			// Only a widget OcrView container exposes the light button, so a plain container gets
			// no flashlight toggle.
			if (container instanceof com.sf.widget.OcrView) {
        ((com.sf.widget.OcrView) container).getRadioBtnLight().setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                  @Override
                  public void onCheckedChanged(CompoundButton btn, boolean checked) {
                    // Reads mManager when the button changes, so the toggle acts on the manager of
                    // the view that is current at that time.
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
