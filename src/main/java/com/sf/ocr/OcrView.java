/*
 * Frame layout that stacks a camera SurfaceView under an AnimView overlay and drives the camera,
 * the OCR engine and the drawing together. Construction creates the storage folders, a camera that
 * picks its preview size through CameraParamUtil, and an OcrManager, and starts the engine.
 * setAppKey then loads the raw model resource into ExpScanner. Surface callbacks open the camera
 * and install a forwarder that sends each preview frame to the manager; on a size change they
 * restart the preview and compute the bar box used by both the engine and the overlay. pause and
 * resume close and reopen the camera through the saved surface values, and detaching releases the
 * manager and the engine.
 */
package com.sf.ocr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.intsig.nativelib.ExpScanner;
import com.sf.Constants;
import com.sf.camera.CameraManager;
import com.sf.ocr.engine.OcrEngine;
import com.sf.scanner.R;
import com.sf.utils.CameraParamUtil;
import com.sf.utils.CommonUtils;
import com.sf.widget.AnimView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class OcrView extends FrameLayout implements SurfaceHolder.Callback {
  /**
   * Application name passed to ExpScanner.InitEngine along with the key.
   */
  private static final String APP_NAME = "sf";
  private SurfaceView surfaceView;
  private AnimView animView;
  private SurfaceHolder surfaceHolder;
  /**
   * Format and size from the last surfaceChanged, kept so resume can replay that call.
   */
  private int surfaceFormat;
  private int surfaceWidth;
  private int surfaceHeight;
  private CameraManager camera;
  /**
   * True from surfaceCreated until surfaceDestroyed; resume reopens the camera only while it is
   * set.
   */
  private boolean previewing;
  private OcrManager ocrManager;
  // 检测框的颜色
  private int bigBoxColor;
  private int barBoxColor;
  private int detectBoxColor;
  // 检测框的线宽
  private int bigBoxStrokeWidth;
  private int barBoxStrokeWidth;
  private int detectBoxStrokeWidth;
  // 大框的左右上下边距
  private int bigBoxMarginHorizontal;
  private int bigBoxMarginVertical;
  // 小框宽、高
  private int barBoxWidth;
  private int barBoxHeight;
  private int barBoxTop;
  // 大框转角的长度
  private int bigBoxLength;

  /**
   * The code-only path skips readAttributes and applyBoxStyle, so the overlay keeps its own box
   * style, and the bar box fields start at 0 until setBarPos fills in the dp defaults.
   */
  public OcrView(Context context) {
    super(context);
    initViews(context);
    initCamera();
  }

  public OcrView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViewsFromAttrs(context, attrs);
    initCamera();
  }

  public OcrView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViewsWithStyle(context, attrs, defStyle);
    initCamera();
  }

  /**
   * Pushes the values read from XML into the overlay; called only from the attribute constructors.
   */
  private void applyBoxStyle() {
    animView.setBigBoxColor(bigBoxColor);
    animView.setBarBoxColor(barBoxColor);
    animView.setDetectBoxColor(detectBoxColor);
    animView.setBigBoxStrokeWidth(bigBoxStrokeWidth);
    animView.setBarBoxStrokeWidth(barBoxStrokeWidth);
    animView.setDetectBoxStrokeWidth(detectBoxStrokeWidth);
    animView.setMarginHorizontal(bigBoxMarginHorizontal);
    animView.setMarginVertical(bigBoxMarginVertical);
    animView.setBigBoxLength(bigBoxLength);
  }

  private void initViews(Context context) {
    surfaceView = new SurfaceView(context);
    animView = new AnimView(context);
    setupSurfaceHolder();
    addChildViews();
  }

  private void initViewsFromAttrs(Context context, AttributeSet attrs) {
    readAttributes(context, attrs);
    // Passing attrs gives the surface the same layout attributes as this view.
    surfaceView = new SurfaceView(context, attrs);
    animView = new AnimView(context);
    applyBoxStyle();
    setupSurfaceHolder();
    addChildViews();
  }

  private void initViewsWithStyle(Context context, AttributeSet attrs, int defStyle) {
    readAttributes(context, attrs);
    surfaceView = new SurfaceView(context, attrs, defStyle);
    animView = new AnimView(context);
    applyBoxStyle();
    setupSurfaceHolder();
    addChildViews();
  }

  /**
   * Reads the raw model resource into memory and hands it with the key to ExpScanner; a negative
   * return or a read error only shows a toast.
   */
  private void initEngine(String appKey) {
    final int SUCCESS = 0;
    final int FAILED = -1;
    int initEngine;
    try {
      InputStream inputStream = getResources().openRawResource(R.raw.ocr);
      // available() is taken as the full length of the raw resource, and a single read fills the
      // buffer.
      int size = inputStream.available();
      byte[] buffer = new byte[size];
      inputStream.read(buffer);
      inputStream.close();
      initEngine = ExpScanner.InitEngine(getContext()
          .getApplicationContext(), APP_NAME,
          Constants.TYPE_MAP, appKey, buffer);
    } catch (IOException e) {
      e.printStackTrace();
      initEngine = FAILED;
    }
    if (initEngine < SUCCESS) {
      Toast.makeText(getContext(), R.string.msg_init_ocr_failed, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * PUSH_BUFFERS is the surface type camera previews need on old Android versions and is ignored
   * on newer ones; keep-screen-on applies while the surface is shown.
   */
  private void setupSurfaceHolder() {
    surfaceView.getHolder().addCallback(this);
    surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    surfaceView.getHolder().setKeepScreenOn(true);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    final int DEFAULT_COLOR = 0xffff0000;
    final int DEFAULT_DETECT_COLOR = 0xff0000ff;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OrcView);
    bigBoxColor = typedArray.getColor(R.styleable.OrcView_bigBoxColor, DEFAULT_COLOR);
    barBoxColor = typedArray.getColor(R.styleable.OrcView_barBoxColor, DEFAULT_COLOR);
    detectBoxColor = typedArray.getColor(R.styleable.OrcView_detectBoxColor, DEFAULT_DETECT_COLOR);
    bigBoxStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.OrcView_bigBoxStrokeWidth,
        3);
    barBoxStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.OrcView_barBoxStrokeWidth,
        3);
    detectBoxStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.OrcView_detectBoxStrokeWidth,
        3);
    // Each dp default is converted to pixels: 40 dp horizontal and 20 dp vertical margins, a
    // 150x70 dp bar box 40 dp from the top, and 24 dp corners.
    bigBoxMarginHorizontal = typedArray.getDimensionPixelSize(R.styleable.OrcView_bigBoxMarginHorizontal,
            CommonUtils.dipToPx(getContext(), 40.0F));
    bigBoxMarginVertical = typedArray.getDimensionPixelSize(R.styleable.OrcView_bigBoxMarginVertical,
            CommonUtils.dipToPx(getContext(), 20.0F));
    barBoxWidth = typedArray.getDimensionPixelSize(R.styleable.OrcView_barBoxWidth,
            CommonUtils.dipToPx(getContext(), 150.0F));
    barBoxHeight = typedArray.getDimensionPixelSize(R.styleable.OrcView_barBoxHeight,
            CommonUtils.dipToPx(getContext(), 70.0F));
    barBoxTop = typedArray.getDimensionPixelSize(R.styleable.OrcView_barBoxTop,
            CommonUtils.dipToPx(getContext(), 40.0F));
    bigBoxLength = typedArray.getDimensionPixelSize(R.styleable.OrcView_bigBoxLength,
            CommonUtils.dipToPx(getContext(), 24.0F));
    // Returns the TypedArray to the framework, so it must not be read after this.
    typedArray.recycle();
  }

  private void addChildViews() {
    // -1 is MATCH_PARENT; the surface is added first so the overlay draws on top of it.
    addView(surfaceView, new ViewGroup.LayoutParams(-1, -1));
    addView(animView, new ViewGroup.LayoutParams(-1, -1));
  }

  /**
   * 初始化相机、OCR引擎相关
   */
  private void initCamera() {
    // The storage check inside only shows a toast and does not stop folder creation or camera
    // setup.
    createDirectories();
    camera = new SizeAwareCamera(getContext());
    ocrManager = new OcrManager(getContext(), camera, this);
    // Each view starts the shared engine, and onDetachedFromWindow releases it.
    OcrEngine.getInstance().init();
  }

  private void createDirectories() {
    checkStoragePermission();
    File sdcard = Environment.getExternalStorageDirectory().getAbsoluteFile();
    // Creates express on external storage, then for each type name a folder plus eight numbered
    // siblings; type A gives A and A-1 to A-8.
    final File directory = new File(sdcard, "express");
    if (!directory.exists()) {
      directory.mkdir();
    }
    for (String typeName : Constants.TYPE_NAME) {
      final File typeDirectory = new File(directory, typeName);
      typeDirectory.mkdirs();
      for (int i = 1; i < 9; i++) {
        final File subTypeDirectory = new File(directory, typeName
            + "-" + i);
        subTypeDirectory.mkdirs();
      }
    }
  }

  private void checkCameraPermission() {
    // Runtime permissions start at Android 6.0 (API 23); earlier versions grant them at install,
    // so no check is made there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int checkSelfPermission = getContext().checkSelfPermission(Manifest.permission.CAMERA);
      //获取是否拥有权限
      if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(getContext(), "没有开启相机权限", Toast.LENGTH_LONG).show();
      }
    }
  }

  private void checkStoragePermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int checkSelfPermission = getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      //获取是否拥有权限
      if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(getContext(), "没有开启SdCard写权限", Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Called through OcrManager.showResult, with the frame size that the points refer to.
   */
  void drawResult(int[] points, boolean resultfound, int frameWidth, int frameHeight) {
    animView.setDetectPoints(points, resultfound, frameWidth, frameHeight);
  }

  public final OcrManager getOcrManager() {
    return ocrManager;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Manager and shared engine are released when the view leaves the window, which is why the
    // fragment base class builds a new view afterwards.
    if (ocrManager != null) {
      ocrManager.release();
      ocrManager = null;
    }
    camera = null;
    OcrEngine.getInstance().release();
  }

  /**
   * 相机释放操作
   */
  public void pause() {
    if (camera != null) {
      camera.close();
    }
  }

  /**
   * Replays surfaceCreated and surfaceChanged with the stored values, because pause closed the
   * camera while the surface stayed alive.
   */
  public void resume() {
    if (previewing) {
      surfaceCreated(surfaceHolder);
      surfaceChanged(surfaceHolder, surfaceFormat, surfaceWidth, surfaceHeight);
    }
  }

  /**
   * 设置app验证码
   *
   * @param appkey app验证码
   */
  public final void setAppKey(String appkey) {
    initEngine(appkey);
  }

  public void setBarBoxColor(int color) {
    animView.updateBarBoxColor(color);
  }

  /**
   * 设置小框的高
   *
   * @param height 小框的高
   */
  public void setBarBoxHeight(int height) {
    barBoxHeight = height;
  }

  /**
   * 设置小框距离顶部的边距
   *
   * @param marginTop 小框距离顶部的边距
   */
  public void setBarBoxMarginTop(int marginTop) {
    barBoxTop = marginTop;
  }

  public void setBarBoxStrokeWidth(int strokeWidth) {
    animView.updateBarBoxStrokeWidth(strokeWidth);
  }

  /**
   * 设置小框的宽
   *
   * @param width 小框的宽
   */
  public void setBarBoxWidth(int width) {
    barBoxWidth = width;
  }

  public int[] setBarPos(int imageWidth, int imageHeight, boolean canvas) {
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    // View height is paired with image width and view width with image height; for a 1080x1920
    // view and a 1280x720 preview, both ratios are 1.5.
    float heightValue = viewHeight / (float) imageWidth;
    float widthValue = viewWidth / (float) imageHeight;
    // Zero means unset and falls back to 150x70 dp at 40 dp from the top; the chosen values are
    // written back to the fields.
    barBoxWidth = (barBoxWidth != 0)
        ? barBoxWidth
        : CommonUtils.dipToPx(getContext().getApplicationContext(), 150.0F);
    barBoxHeight = (barBoxHeight != 0)
        ? barBoxHeight
        : CommonUtils.dipToPx(getContext().getApplicationContext(), 70.0F);
    barBoxTop = (barBoxTop != 0)
        ? barBoxTop
        : CommonUtils.dipToPx(getContext().getApplicationContext(), 40.0F);
    // With ratios of 1.5, a 450x210 px box at top 120 becomes 300x140 at top 80, with left (1280 -
    // 300) / 2 = 490.
    int width = (int) (barBoxWidth / heightValue);
    int height = (int) (barBoxHeight / widthValue);
    int top = (int) (barBoxTop / widthValue);
    int left = (imageWidth - width) / 2;
    // The engine stores the box, and GetBarPos reads back the box it keeps, which is what the
    // overlay receives.
    ExpScanner.SetBarPos(imageWidth, imageHeight, left, top, width, height);
    final int[] barBox = new int[4];
    ExpScanner.GetBarPos(imageWidth, imageHeight, barBox);
    return barBox;
  }

  public void setBigBoxColor(int color) {
    animView.updateBigBoxColor(color);
  }

  /**
   * 大框四个直角的长度
   *
   * @param length 大框四个直角的长度
   */
  public void setBigBoxLength(int length) {
    animView.updateBigBoxLength(length);
  }

  /**
   * 设置大框的左右边距
   *
   * @param marginHorizontal 大框的左右边距
   */
  public void setBigBoxMarginHorizontal(int marginHorizontal) {
    animView.updateMarginHorizontal(marginHorizontal);
  }

  public void setBigBoxMarginVertical(int marginVertical) {
    animView.updateMarginVertical(marginVertical);
  }

  public void setBigBoxStrokeWidth(int strokeWidth) {
    animView.updateBigBoxStrokeWidth(strokeWidth);
  }

  public void setDetectBoxColor(int color) {
    animView.updateDetectBoxColor(color);
  }

  public void setDetectBoxStrokeWidth(int strokeWidth) {
    animView.updateDetectBoxStrokeWidth(strokeWidth);
  }

  /**
   * Has no effect after detachment, when the manager is null.
   */
  public void setOrcResultCallback(final OcrView.OcrResultCallback callback) {
    if (ocrManager != null) {
      ocrManager.setResultCallback(callback);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    // Stored before the camera check so resume can replay these values even when this call returns
    // early.
    this.surfaceHolder = surfaceHolder;
    this.surfaceFormat = format;
    this.surfaceWidth = width;
    this.surfaceHeight = height;
    CameraManager camera = this.camera;
    if (camera == null) {
      return;
    }
    // The preview restarts at the surface size; the bar box is computed only when the camera is
    // open, from the preview size it picked.
    camera.restartPreview(width, height);
    if (camera.isOpen()) {
      Camera.Size previewSize2 = camera.getPreviewSize2();
      int imageWidth = previewSize2.width;
      int imageHeight = previewSize2.height;
      int[] barPos = setBarPos(imageWidth, imageHeight, true);
      animView.setPreviewSize(imageWidth, imageHeight, barPos);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder genericSurfaceHolder) {
    checkCameraPermission();
    // Set before opening, so resume replays the surface calls even if opening failed.
    previewing = true;
    try {
      // Open failures arrive as RuntimeException; they are logged and shown in a toast, and no
      // frame callback is installed.
      camera.openPreview(genericSurfaceHolder);
      // 设置预览回调
      camera.setPreviewCallback(new PreviewFrameForwarder(ocrManager));
    } catch (RuntimeException exception) {
      exception.printStackTrace();
      Toast.makeText(getContext(), "相机打开失败，请稍后再试", Toast.LENGTH_LONG).show();
    }

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    // Closes the camera when the surface goes away, and the cleared flag stops resume from
    // reopening it.
    previewing = false;
    if (camera != null) {
      camera.close();
    }
  }

  public interface OcrResultCallback {

    void handleResult(SimpleOcrResult simpleOcrResult);
  }

  /**
   * Reads the preview size from the camera parameters on every frame, so frame sizes stay correct
   * after a preview restart.
   */
  private static class PreviewFrameForwarder implements Camera.PreviewCallback {
    private OcrManager manager;

    public PreviewFrameForwarder(OcrManager manager) {
      this.manager = manager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      Camera.Size size = camera.getParameters().getPreviewSize();
      manager.handlePreviewFrameData(data, size.width, size.height);
    }
  }

  /**
   * Delegates preview size selection to CameraParamUtil for the requested surface size.
   */
  private static class SizeAwareCamera extends CameraManager {

    public SizeAwareCamera(Context context) {
      super(context);
    }

    @Override
    protected Camera.Size chooseOptimalPreviewSize(Camera.Parameters parameters, int width, int height) {
      return CameraParamUtil.findPreviewSize(parameters, width, height);
    }
  }
}
