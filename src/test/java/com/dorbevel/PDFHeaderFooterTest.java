/*
 * Writes a two-page A4 PDF with PDFHeaderFooter as the page event, then reads it back with iText's
 * text extractor. The test checks that each page carries the title, the app name, a date label and
 * its own page number.
 */
package com.dorbevel;

import com.dorbevel.manager.PDFHeaderFooter;
import com.itextpdf.text.Document;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.testng.Assert;
import org.testng.annotations.Test;

public class PDFHeaderFooterTest {

    @Test
    public void everyPageHasTheHeaderAndItsPageNumber() throws Exception {
        Files.createDirectories(Paths.get("target"));
        String file = "target/header-footer.pdf";
        // The margins are given in points: 36 on the left and right, 100 at the top and 50 at the
        // bottom.
        Document document = new Document(PageSize.A4, 36, 36, 100, 50);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        // The page event is registered before the document is opened, so it also runs for the
        // first page.
        writer.setPageEvent(new PDFHeaderFooter(FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12), "Run Summary", "Shop App"));
        document.open();
        document.add(new Paragraph("First page"));
        document.newPage();
        document.add(new Paragraph("Second page"));
        document.close();

        PdfReader reader = new PdfReader(file);
        Assert.assertEquals(reader.getNumberOfPages(), 2);
        // PdfReader numbers pages from 1, so the loop variable is the page number expected in the
        // footer.
        for (int page = 1; page <= 2; page++) {
            String text = PdfTextExtractor.getTextFromPage(reader, page);
            // Only "Date : " is checked, because the date value changes from run to run.
            for (String expected : new String[]{"Run Summary", "Shop App", "Date : ", "Page " + page}) {
                Assert.assertTrue(text.contains(expected), expected + " on page " + page + ":\n" + text);
            }
        }
        reader.close();
    }
}
