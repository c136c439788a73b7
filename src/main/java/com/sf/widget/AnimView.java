/*
 * Draws a scanner overlay on a camera preview whose frames are landscape while the view is
 * portrait. In QR mode it draws only a fixed white square. Otherwise it draws corner brackets
 * around the scan area, a rectangle around the barcode region and a four-point outline of a
 * detected shape. setPreviewSize must run first: it stores the frame size that mapToView divides
 * by, and it builds the scan area and barcode rectangles in frame coordinates, which are rotated
 * into view coordinates on each draw. setDetectPoints instead converts its points to view
 * coordinates once, when they arrive.
 */
package com.sf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.sf.utils.CommonUtils;

public class AnimView extends View {
    /**
     * When true, onDraw closes the detected outline back to its first point, so it has four sides
     * instead of three.
     */
    private boolean pathClosed;
    /**
     * Eight ints, four x,y pairs already in view coordinates; while null, no outline is drawn.
     */
    private int points[];
    private Paint paint;
    /**
     * Frame size from setPreviewSize: imageHeight is the frame's long side and is scaled against
     * the view height, and imageWidth is scaled against the view width.
     */
    private int imageWidth;
    private int imageHeight;
    private Rect previewRect;
    /**
     * Built lazily on the first QR-mode draw and then kept, so later changes to the view size do
     * not move it.
     */
    private Rect qrRect;
    private Rect targetRect;
    /** 是否二维码扫描 */
    private boolean qrMode;


    /**
     * The value 1 mirrors the barcode rectangle left to right in onDraw; any other value draws it
     * as mapped.
     */
    private int barcodeLeft = 0;

    private int bigBoxColor = Color.RED;
    private int barBoxColor = Color.RED;
    private int detectBoxColor = Color.BLUE;

    private int bigBoxStrokeWidth = 3;
    private int barBoxStrokeWidth = 3;
    private int detectBoxStrokeWidth = 3;

    /**
     * 0 means the default of 40dp horizontal or 20dp vertical; these are read only in
     * setPreviewSize, so a change needs another setPreviewSize call to show.
     */
    private int marginHorizontal = 0;
    private int marginVertical = 0;

    /**
     * Leg length of each corner bracket; 0 means 24dp.
     */
    private int bigBoxLength = 0;


    public AnimView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void drawCorners(Canvas canvas, Rect rect, int corner, Paint paint) {
        // Half the stroke width, 1 for width 3. Each vertical leg starts this far outside the rect
        // so it covers the end of the horizontal leg and fills the corner.
        int strink = bigBoxStrokeWidth >> 1;
        canvas.drawLine(rect.left, rect.top, rect.left + corner, rect.top,
                paint);
        canvas.drawLine(rect.left, rect.top - strink, rect.left, rect.top
                        + corner,
                paint);
        canvas.drawLine(rect.right, rect.top, rect.right - corner,
                rect.top, paint);
        canvas.drawLine(rect.right, rect.top - strink, rect.right, rect.top
                + corner, paint);
        canvas.drawLine(rect.left, rect.bottom, rect.left + corner,
                rect.bottom, paint);
        canvas.drawLine(rect.left, rect.bottom + strink, rect.left,
                rect.bottom - corner, paint);
        canvas.drawLine(rect.right, rect.bottom, rect.right - corner,
                rect.bottom, paint);
        canvas.drawLine(rect.right, rect.bottom + strink, rect.right,
                rect.bottom - corner, paint);
    }

    /**
     * 将图标系的rect映射到view系矩形
     */
    private Rect mapToView(Rect rect) {
        int height = getHeight();
        int width = getWidth();

        // Rotates frame coordinates by 90 degrees: the frame's long axis becomes view y and its
        // short axis, flipped, becomes view x. Example with a 1080x1920 view and a 1920x1080
        // frame: rect (100,200,500,400) gives left 100, top 200, right 500, bottom 680, and the
        // method returns (680,100,880,500).
        int left = rect.left * height / imageHeight;
        int top = rect.top * width / imageWidth;
        int right = rect.right * height / imageHeight;
        int bottom = width - rect.bottom * width / imageWidth;

        return new Rect(bottom, left, width - top, right);
    }

    public void updateBigBoxColor(int color) {
        bigBoxColor = color;
        this.invalidate();
    }

    /**
     * 根据扫描图片的大小计算合适的识别区域
     * @param imageLength
     * @param imageWidth
     * @param barRect [left, top, width, height]
     */
    public void setPreviewSize(int imageLength, int imageWidth, int[] barRect) {
        // Both ratios are view pixels per frame pixel; getHeight and getWidth are 0 until the view
        // has been laid out.
        float ratioLen = (float) getHeight() / imageLength;
        float ratioWith = (float) getWidth() / imageWidth;

        this.imageHeight = imageLength;
        this.imageWidth = imageWidth;

        int margineH = marginHorizontal == 0 ? CommonUtils.dip2px(getContext(),
                40f) : marginHorizontal;
        int margineV = marginVertical == 0 ? CommonUtils.dip2px(getContext(), 20f)
                : marginVertical;

        // Converts the margins from view pixels into frame units so that mapToView scales them
        // back to their pixel size. Example: view height 1920 over frame length 1280 gives ratio
        // 1.5, so a 120px margin becomes 80. After rotation, margineH is the on-screen top and
        // bottom inset and margineV the left and right inset.
        margineH = (int) (margineH / ratioLen);
        margineV = (int) (margineV / ratioWith);

        previewRect = new Rect(margineH, margineV, imageLength - margineH,
                imageWidth - margineV);

        // With a null barRect the previous target bounds are kept, or all zeros on the first call.
        if (targetRect == null)
            targetRect = new Rect();
        if (barRect != null) {
            // Adds width and height to left and top to get right and bottom.
            targetRect.set(barRect[0], barRect[1],
                    barRect[2] + barRect[0], barRect[3] + barRect[1]);
        }

        invalidate();
    }

    /**
     * @param points          检测出来的四个角坐标
     * @param pathClosed  路径是否闭合
     * @param imgLen          图片长
     * @param imgWidth        图片宽
     */
    public void setDetectPoints(int[] points, boolean pathClosed, int imgLen,
                                int imgWidth) {
        float ratioLen = (float) getHeight() / imgLen;
        float ratioWith = (float) getWidth() / imgWidth;


        // Reads the first eight entries, so points needs at least eight. The array is rewritten in
        // place and afterwards holds view coordinates.
        for (int i = 0; i < 4; i++) {
            int x = points[i * 2];
            int y = points[i * 2 + 1];

            // 位置坐标旋转90度转化成竖屏模式
            points[i * 2] = (int) ((imgWidth - y) * ratioWith);
            // Example: a 1280x720 frame on a 1080x1920 view gives both ratios 1.5, so point
            // (100,200) becomes x (720-200)*1.5 = 780 and y 100*1.5 = 150.
            points[i * 2 + 1] = (int) (x * ratioLen);

        }
        this.points = points;
        this.pathClosed = pathClosed;

        // postInvalidate lets this be called off the UI thread, unlike the update methods, which
        // use invalidate.
        postInvalidate();
    }

    public void updateBarBoxColor(int color) {
        this.barBoxColor = color;
        this.invalidate();
    }

    public void updateDetectBoxColor(int color) {
        this.detectBoxColor = color;
        this.invalidate();
    }

    public void updateBigBoxStrokeWidth(int width) {
        this.bigBoxStrokeWidth = width;
        this.invalidate();
    }

    public void updateBarBoxStrokeWidth(int width) {
        this.barBoxStrokeWidth = width;
        this.invalidate();
    }

    public void updateDetectBoxStrokeWidth(int width) {
        this.detectBoxStrokeWidth = width;
        this.invalidate();
    }

    /**
     * Invalidates, but the margin changes previewRect only at the next setPreviewSize.
     */
    public void updateMarginHorizontal(int margin) {
        this.marginHorizontal = margin;
        this.invalidate();
    }

    public void updateMarginVertical(int margin) {
        this.marginVertical = margin;
        this.invalidate();
    }

    public void updateBigBoxLength(int length) {
        this.bigBoxLength = length;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (qrMode) {
            if (qrRect == null) {
                // A centred square three quarters of the view width wide. Example: a 1080x1920
                // view gives length 810 and rect (135,555,945,1365).
                int length = w * 6 / 8;
                qrRect = new Rect(w / 8, h / 2 - length / 2, w * 7 / 8, h / 2
                        + length / 2);
            }

            paint.setStrokeWidth(8);
            paint.setColor(Color.WHITE);
            canvas.drawRect(qrRect, paint);
        } else {
            if (previewRect != null) {
                paint.setStrokeWidth(bigBoxStrokeWidth);
                paint.setColor(bigBoxColor);
                Rect displayRect = mapToView(previewRect);
                int cornerLength = bigBoxLength == 0 ? CommonUtils.dip2px(
                        getContext(), 24f) : bigBoxLength;
                drawCorners(canvas, displayRect, cornerLength, paint);
            }

            if (targetRect != null) {
                paint.setStrokeWidth(barBoxStrokeWidth);
                paint.setColor(barBoxColor);

                Rect pointRect = mapToView(targetRect);

                if (barcodeLeft == 1) {
                    // Mirrors across the view's vertical centre, so the new left is the width
                    // minus the mapped right. Example: with width 1080, a mapped span of 680..880
                    // is drawn at 200..400.
                    canvas.drawRect(getWidth() - pointRect.left
                            - pointRect.width(), pointRect.top, getWidth()
                            - pointRect.left, pointRect.bottom, paint);
                } else {
                    canvas.drawRect(pointRect.left, pointRect.top,
                            pointRect.right, pointRect.bottom, paint);
                }


            }

            if (points != null) {
                paint.setStrokeWidth(detectBoxStrokeWidth);
                paint.setColor(detectBoxColor);
                Path effectPath = new Path();
                effectPath.moveTo(points[0], points[1]);
                effectPath.lineTo(points[2], points[3]);
                effectPath.lineTo(points[4], points[5]);
                effectPath.lineTo(points[6], points[7]);
                if (pathClosed) {
                    effectPath.close();
                }
                canvas.drawPath(effectPath, paint);
            }
        }
    }

    /**
     * This setter, and those below that do not call invalidate, only store the value, which
     * appears at the next redraw.
     */
    public void setBarBoxColor(int barBoxColor) {
        this.barBoxColor = barBoxColor;
    }

    public void setBarBoxStrokeWidth(int barBoxStrokeWidth) {
        this.barBoxStrokeWidth = barBoxStrokeWidth;
    }

    public void setBarcodeLeft(int barcodeLeft) {
        this.barcodeLeft = barcodeLeft;
        invalidate();
    }

    public void setBigBoxColor(int bigBoxColor) {
        this.bigBoxColor = bigBoxColor;
    }

    public void setBigBoxLength(int bigBoxLength) {
        this.bigBoxLength = bigBoxLength;
    }

    public void setBigBoxStrokeWidth(int bigBoxStrokeWidth) {
        this.bigBoxStrokeWidth = bigBoxStrokeWidth;
    }

    public void setDetectBoxColor(int detectBoxColor) {
        this.detectBoxColor = detectBoxColor;
    }

    public void setDetectBoxStrokeWidth(int detectBoxStrokeWidth) {
        this.detectBoxStrokeWidth = detectBoxStrokeWidth;
    }

    public void setMarginHorizontal(int marginHorizontal) {
        this.marginHorizontal = marginHorizontal;
        invalidate();
    }

    public void setMarginVertical(int marginVertical) {
        this.marginVertical = marginVertical;
    }

    /**
     * Switches onDraw between the QR square and the scan overlays; the other overlay state is kept
     * while QR mode is on.
     */
    public void setQRMode(boolean qrMode) {
        this.qrMode = qrMode;

        invalidate();
    }
}
