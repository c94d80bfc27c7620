/*
 * Custom view that draws a stroked ring and, once a download is under way, a progress arc on top
 * of it. Each setter that affects drawing stores its value and asks for a redraw. onDraw reads the
 * startDownload and waiting flags together to choose the ring colour and to decide whether to draw
 * the arc.
 */
package com.dradalin.app.core.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradalin.app.core.util.AppUtils;

/**
 * A ring with the download progress as an arc. While waiting for the first bytes the whole ring
 * is drawn in the waiting colour; before a download starts only the ring is drawn.
 */
public class DonutProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private boolean waiting;
    private boolean startDownload;
    private int currentMp3Id;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp converted to pixels keeps the stroke the same physical thickness on every screen
        // density. Ring and arc share this width so the arc covers the ring exactly.
        float width = AppUtils.dpToPx(getResources(), 3);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(width);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);
        arcPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
        invalidate();
    }

    public void setStartDownload(boolean startDownload) {
        this.startDownload = startDownload;
        invalidate();
    }

    public void setCurrentMp3Id(int currentMp3Id) {
        this.currentMp3Id = currentMp3Id;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by the stroke width keeps the whole stroke inside the view. Without
        // the inset, the part of the stroke outside the path would be clipped at the edges.
        float inset = ringPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The waiting colour shows only after a download has started and before bytes arrive.
        // Before a start, and once bytes flow, the ring stays grey and serves as the track under
        // the arc.
        ringPaint.setColor(startDownload && waiting ? Color.rgb(0xFF, 0xB3, 0x00) : Color.LTGRAY);
        canvas.drawOval(bounds, ringPaint);
        if (startDownload && !waiting) {
            // The arc starts at -90 degrees, which is the top, and sweeps clockwise by progress
            // times 3.6 degrees. For example, 25 gives a 90-degree quarter and 100 gives the full
            // circle.
            canvas.drawArc(bounds, -90, progress * 360f / 100, false, arcPaint);
        }
    }
}
