/*
 * Page event that draws a header band and a centred page number directly onto each page's content
 * layer, outside the normal text flow, every time iText finishes a page. The header is a
 * three-column table: a stacked title, app name and current time on the left, an empty gap in the
 * middle, and an optional classpath logo on the right. The footer is a one-cell table holding the
 * page number. Any failure is printed to stderr, and the page is then emitted without these
 * additions.
 */
package com.dorbevel.manager;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public class PDFHeaderFooter extends  PdfPageEventHelper {

    private final Font headerFont;
    private final Font footerFont;
    private final String title;
    private final String appName;

    private static final float LOGO_HEIGHT = 30f;
    private static final float SEPARATOR_PADDING_BELOW_LOGO = 10f;

    public PDFHeaderFooter(Font headerFont, String title, String appName) {
        this.headerFont = headerFont;
        // Shared by the date line and the page number: Helvetica 10pt in gray; the caller's
        // headerFont is used only for the title and app name.
        this.footerFont = FontFactory.getFont(FontFactory.HELVETICA, 10, BaseColor.GRAY);
        this.title = title;
        this.appName = appName;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        try {
            // ---- HEADER TABLE (top) ----
            PdfPTable header = new PdfPTable(3);
            // Relative widths 6:1:3 give 60%, 10% and 30% of the content width; on A4 with 36pt
            // side margins (523pt) that is about 314, 52 and 157pt.
            header.setWidths(new float[]{6, 1, 3}); // Left wider text column, middle spacer, right logo column
            // Absolute placement with writeSelectedRows needs a fixed total width; locking it
            // keeps iText from recomputing the table size.
            header.setTotalWidth(document.right() - document.left());
            header.setLockedWidth(true);
            header.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            // --- Add an empty row with fixed height at the top ---
            PdfPCell topSpacer = new PdfPCell(new Phrase(" "));
            topSpacer.setColspan(3); // span all columns
            topSpacer.setBorder(Rectangle.NO_BORDER);
            topSpacer.setFixedHeight(10f); // adjust this value for desired padding from top
            header.addCell(topSpacer);

            // Left column: vertical text block
            PdfPTable leftStack = new PdfPTable(1);
            leftStack.setWidthPercentage(100);

            PdfPCell titleCell = new PdfPCell(new Phrase(title, headerFont));
            PdfPCell appCell = new PdfPCell(new Phrase(appName, headerFont));
            // The time is read at each page end, so different pages can show different times.
            PdfPCell dateCell = new PdfPCell(new Phrase("Date : " +
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), footerFont));

            for (PdfPCell cell : new PdfPCell[]{titleCell, appCell, dateCell}) {
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                leftStack.addCell(cell);
            }

            PdfPCell leftCell = new PdfPCell(leftStack);
            leftCell.setBorder(Rectangle.NO_BORDER);
            header.addCell(leftCell);

            // Middle spacer
            PdfPCell centerSpacer = new PdfPCell();
            centerSpacer.setBorder(Rectangle.NO_BORDER);
            header.addCell(centerSpacer);

            // Right column: logo placed at the right
            PdfPCell logoCell = new PdfPCell();
            logoCell.setBorder(Rectangle.NO_BORDER);
            logoCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            logoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            // The logo is reloaded for every page; if the resource is absent the cell stays empty
            // and the row keeps its layout.
            try (InputStream is = Thread.currentThread()
                    .getContextClassLoader()
                    .getResourceAsStream("pdflogo.png")) {
                if (is != null) {
                    Image logo = Image.getInstance(IOUtils.toByteArray(is));
                    logo.scaleAbsolute(40f, LOGO_HEIGHT);
                    logoCell.setImage(logo);
                }
            }
            header.addCell(logoCell);

            // Position header top-aligned
            float headerY = document.top() + 40; // push header higher
            header.writeSelectedRows(0, -1, document.leftMargin(), headerY, writer.getDirectContent());

            // ---- FOOTER (page number) ----
            PdfPTable footer = new PdfPTable(1);
            footer.setTotalWidth(100f);
            footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            footer.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            footer.addCell(new Phrase(String.format("Page %d", writer.getPageNumber()), footerFont));
            // x centres the 100pt-wide table: half the content width plus the left margin is the
            // page centre, minus 50 for half the table. For A4 with 36pt margins, 523/2 + 36 − 50
            // = 247.5, so the cell spans 247.5–347.5 around 297.5.
            footer.writeSelectedRows(0, -1,
                    (document.right() - document.left()) / 2f + document.leftMargin() - 50,
                    document.bottom() - 10,
                    writer.getDirectContent());

        } catch (Exception e) {
            System.err.println("PDF Header/Footer generation failed: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
