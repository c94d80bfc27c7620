/*
 * Stand-in for the PDF viewer library's PDFView, a renderer that cannot be had here. It is a
 * View that takes its configuration and zoom and renders nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {
    private float zoom = 1;
    private float minZoom = 1;
    private float midZoom = 1.75f;
    private float maxZoom = 3;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMidZoom(float midZoom) {
        this.midZoom = midZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public class Configurator {
        private final String assetName;
        private boolean swipe = true;
        private boolean swipeHorizontal;
        private boolean doubletap = true;
        private int defaultPage;
        private boolean annotationRendering;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator enableSwipe(boolean swipe) {
            this.swipe = swipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean doubletap) {
            this.doubletap = doubletap;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public void load() {
        }
    }
}
