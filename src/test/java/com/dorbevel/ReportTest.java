/*
 * Runs the report sample suite and checks the CSV, PDF and HTML reports it leaves in the session
 * folder. A second test runs again with the PDF report turned off and must find no PDF, while the
 * CSV is still written.
 */
package com.dorbevel;

import com.dorbevel.manager.PathManager;
import com.dorbevel.sample.ReportSample;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.testng.Assert;
import org.testng.TestListenerAdapter;
import org.testng.annotations.Test;

public class ReportTest {

    /**
     * Both paths are fixed in the session folder, so each run overwrites the files of the previous
     * one.
     */
    private static final Path CSV = Paths.get(PathManager.D_SESSION, "TestReport.csv");
    private static final File PDF = Paths.get(PathManager.D_SESSION, "TestReport.pdf").toFile();

    @Test
    public void suiteIsReportedInCsvPdfAndHtml() throws Exception {
        Suites.run(ReportSample.class);

        // Only the header row is unquoted; every data field is wrapped in double quotes, and the
        // Status column gives PASS, FAIL or SKIP.
        Assert.assertEquals(Files.readAllLines(CSV), List.of(
                "Testcase ID,Business Features,TestName,Description,SuiteType,Status",
                "\"TC10\",\"Reports\",\"Passes\",\"A passing test\",\"Smoke\",\"PASS\"",
                "\"TC11\",\"Reports\",\"Fails\",\"A failing test\",\"Smoke\",\"FAIL\"",
                "\"TC12\",\"Reports\",\"Skips\",\"A skipped test\",\"Smoke\",\"SKIP\"",
                "\"TC13\",\"Reports\",\"Skips itself\",\"Sets its own result to skipped\",\"Smoke\",\"SKIP\""));

        PdfReader reader = new PdfReader(PDF.getPath());
        StringBuilder all = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            String text = PdfTextExtractor.getTextFromPage(reader, page);
            // Splitting with limit -1 keeps empty trailing pieces, so the count is one more than
            // the number of occurrences: "x Page 1" gives two pieces, so each page must carry
            // exactly one page label.
            Assert.assertEquals(text.split("Page ", -1).length, 2, "One page label on page " + page + ":\n" + text);
            Assert.assertTrue(text.contains("Page " + page), text);
            all.append(text).append('\n');
        }
        reader.close();
        // The report must span more than one page, so the per-page checks above cover more than
        // the first page.
        Assert.assertTrue(reader.getNumberOfPages() > 1);
        for (String expected : new String[]{"Test Execution Report", "TC10 - : Passes", "Status : PASS",
                "TC11 - Test : ReportSample : fails", "Status : FAIL", "Status : SKIP",
                "Total 4 100", "Pass 1 25", "Fail 1 25", "Skip 2 50"}) {
            Assert.assertTrue(all.toString().contains(expected), expected + " in\n" + all);
        }

        String html = Files.readString(Paths.get(PathManager.D_SESSION, "TestReport.html"));
        Assert.assertTrue(html.contains("TC10 - Passes"));
        Assert.assertTrue(html.contains("Step 01  :  Check the name Bob"));
        // The step texts have two spaces on each side of the colon.
        Assert.assertTrue(html.contains("Step 03  :  Starts at 10:30"));
    }

    /**
     * The dependency makes this test run after the full report test.
     */
    @Test(dependsOnMethods = "suiteIsReportedInCsvPdfAndHtml")
    public void withPdfReportOffTestsPassAndNoPdfIsWritten() throws Exception {
        // The PDF is deleted first, so if the file exists afterwards, this run must have written
        // it.
        PDF.delete();
        // runWith restores the PDF setting after the run, even if the run throws.
        TestListenerAdapter results = Suites.runWith("settings.test.pdf.report", "false", ReportSample.class);
        Assert.assertEquals(results.getPassedTests().size(), 1);
        Assert.assertFalse(PDF.exists());
        List<String> csv = Files.readAllLines(CSV);
        Assert.assertEquals(csv.get(0), "Testcase ID,Business Features,TestName,Description,SuiteType,Status");
        Assert.assertEquals(csv.get(1), "\"TC10\",\"Reports\",\"Passes\",\"A passing test\",\"Smoke\",\"PASS\"");
    }
}
