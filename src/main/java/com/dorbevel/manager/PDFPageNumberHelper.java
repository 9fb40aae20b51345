/*
 * Page event that stamps "Page N" in 9pt Helvetica, centred just below the content area of every
 * finished page. The font is built once in the constructor, and a failure there aborts
 * construction.
 */
package com.dorbevel.manager;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class PDFPageNumberHelper extends PdfPageEventHelper {
    private BaseFont baseFont;

    public PDFPageNumberHelper() {
        try {
            baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
        } catch (Exception e) {
            throw new RuntimeException("Failed to load base font", e);
        }
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Total page count is not known yet, so only "Page X" is shown
        int pageNum = writer.getPageNumber();
        String text = "Page " + pageNum;

        PdfContentByte cb = writer.getDirectContent();
        cb.beginText();
        cb.setFontAndSize(baseFont, 9); // Small font

        // Position: near bottom center
        float x = (document.left() + document.right()) / 2;
        float y = document.bottom() - 10;

        cb.showTextAligned(Element.ALIGN_CENTER, text, x, y, 0);
        cb.endText();
    }
}
