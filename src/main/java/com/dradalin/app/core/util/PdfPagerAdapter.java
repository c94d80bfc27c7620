/*
 * A PDFViewPager subclass that declares no members of its own.
 */
package com.dradalin.app.core.util;

import es.voghdev.pdfviewpager.library.PDFViewPager;

public class PdfPagerAdapter extends PDFViewPager {
}
