package com.xy.sxsdk.view.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Frame drawn over the bank card camera preview: the area outside the card frame is dimmed, and
 * the frame's edges turn green as the recognizer reports them found.
 * The frame is laid out in preview coordinates (0,0)-(w,h); the preview is centred in this view.
 */
public class BankViewfinderView extends View {

    /**
     * Bits of setLineRect's lineId, one for each frame edge the card was found on.
     */
    private static final int LINE_TOP = 1;
    private static final int LINE_BOTTOM = 2;
    private static final int LINE_LEFT = 4;
    private static final int LINE_RIGHT = 8;

    /**
     * Width to height of an ID-1 bank card, 85.60 x 53.98 mm.
     */
    private static final float CARD_RATIO = 85.60f / 53.98f;

    private final Paint maskPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect finder;
    private int previewWidth;
    private int previewHeight;
    private int lineId;

    public BankViewfinderView(Context context) {
        super(context);
        init();
    }

    public BankViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint.setColor(Color.parseColor("#99000000"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Lays the card frame out in a w x h preview: 80% of the width, or 80% of the height when the
     * card would not fit, centred. The handler is the scan loop's; the finder sends it nothing.
     */
    public void init(int w, int h, Handler handler) {
        previewWidth = w;
        previewHeight = h;
        int frameWidth = (int) (w * 0.8f);
        int frameHeight = (int) (frameWidth / CARD_RATIO);
        if (frameHeight > h * 0.8f) {
            frameHeight = (int) (h * 0.8f);
            frameWidth = (int) (frameHeight * CARD_RATIO);
        }
        int left = (w - frameWidth) / 2;
        int top = (h - frameHeight) / 2;
        finder = new Rect(left, top, left + frameWidth, top + frameHeight);
        invalidate();
    }

    /**
     * The card frame in preview coordinates; null before init.
     */
    public Rect getFinder() {
        return finder;
    }

    /**
     * lineId: LINE_* bits of the edges found; 0 shows none.
     */
    public void setLineRect(int lineId) {
        this.lineId = lineId;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (finder == null) return;
        canvas.save();
        canvas.translate((getWidth() - previewWidth) / 2f, (getHeight() - previewHeight) / 2f);
        canvas.drawRect(0, 0, previewWidth, finder.top, maskPaint);
        canvas.drawRect(0, finder.bottom, previewWidth, previewHeight, maskPaint);
        canvas.drawRect(0, finder.top, finder.left, finder.bottom, maskPaint);
        canvas.drawRect(finder.right, finder.top, previewWidth, finder.bottom, maskPaint);
        drawEdge(canvas, LINE_TOP, finder.left, finder.top, finder.right, finder.top);
        drawEdge(canvas, LINE_BOTTOM, finder.left, finder.bottom, finder.right, finder.bottom);
        drawEdge(canvas, LINE_LEFT, finder.left, finder.top, finder.left, finder.bottom);
        drawEdge(canvas, LINE_RIGHT, finder.right, finder.top, finder.right, finder.bottom);
        canvas.restore();
    }

    private void drawEdge(Canvas canvas, int bit, float x1, float y1, float x2, float y2) {
        linePaint.setColor((lineId & bit) != 0 ? Color.GREEN : Color.WHITE);
        canvas.drawLine(x1, y1, x2, y2, linePaint);
    }
}
