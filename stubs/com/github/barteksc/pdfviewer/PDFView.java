/*
 * Stand-in for the PDF viewer library's PDFView, a renderer that cannot be had here. It is a
 * View that takes its configuration and zoom and renders nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the asset name, and load reads nothing, whereas the real viewer opens that asset and
     * draws its pages.
     */
    public Configurator fromAsset(String assetName) {
        return new Configurator();
    }

    public void zoomTo(float zoom) {
    }

    public void setMinZoom(float minZoom) {
    }

    public void setMidZoom(float midZoom) {
    }

    public void setMaxZoom(float maxZoom) {
    }

    public class Configurator {

        public Configurator enableSwipe(boolean swipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean doubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public void load() {
        }
    }
}
