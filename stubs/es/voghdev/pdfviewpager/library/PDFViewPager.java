/*
 * Stand-in for the PDF pager library's PDFViewPager, a renderer that cannot be had here. It
 * holds the pager adapter and shows nothing.
 */
package es.voghdev.pdfviewpager.library;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class PDFViewPager {
    /**
     * Always null here; the real pager holds its adapter.
     */
    private PDFPagerAdapter adapter;

    public PDFPagerAdapter getAdapter() {
        return adapter;
    }
}
