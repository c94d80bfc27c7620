package com.dradalin.app.core.util;

import es.voghdev.pdfviewpager.library.a_2;

/**
 * Declares no members; all behaviour comes from the superclass.
 */
public class PdfPagerAdapter extends a_2 {
}
