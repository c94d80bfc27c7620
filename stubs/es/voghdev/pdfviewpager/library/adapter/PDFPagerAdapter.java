/*
 * Stand-in for the PDF pager library's PDFPagerAdapter, a renderer that cannot be had here. It
 * holds no pages, so closing it has nothing to release.
 */
package es.voghdev.pdfviewpager.library.adapter;

public class PDFPagerAdapter {

    public void close() {
    }
}
