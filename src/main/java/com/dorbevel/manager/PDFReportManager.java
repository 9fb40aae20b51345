/*
 * Writes the PDF test report to the session folder through one shared static Document and
 * PdfWriter. createReport opens the document and writes the title block, each addTest…Result
 * method appends one test's block of paragraphs, and flushReport adds totals, a percentage table
 * and two charts on a new page before closing the file. The add and flush methods write into the
 * document that createReport opened, so that order is required. All five public methods return
 * without effect when the PDF report setting is off, and checked failures are rethrown wrapped in
 * RuntimeException.
 */
package com.dorbevel.manager;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.testng.ISuite;
import org.testng.ISuiteResult;
import org.testng.ITestContext;
import org.testng.ITestResult;

public class PDFReportManager {

    /**
     * Reporting
     */
    public static final ReportManager logger = new ReportManager(PDFReportManager.class);

    /**
     * PDF
     */
    public static Document document;
    /**
     * Both stay null until createReport runs with the setting on; the add and flush methods write
     * through them.
     */
    public static PdfWriter writer;
    public static String reportFileName = "TestReport.pdf";
    /**
     * Resolved once at class load from reportFileName, so reassigning that field afterwards does
     * not change where the report is written.
     */
    private final static String reportFilePath = PathManager.D_SESSION + File.separator + reportFileName;

    /**
     * Fonts
     */
    static Font titlePurpleFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14, new BaseColor(128, 0, 128));
    static Font boldBlueFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12, BaseColor.BLUE);
    static Font plainBlueFont = FontFactory.getFont(FontFactory.HELVETICA, 11, BaseColor.BLUE);
    static Font boldOrangeFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12, BaseColor.ORANGE);
    static Font italicSlimFont = FontFactory.getFont(FontFactory.TIMES_ITALIC, 10, BaseColor.BLACK);
    static Font italicFont = FontFactory.getFont(FontFactory.TIMES_ITALIC, 12, BaseColor.BLACK);
    static Font normalFont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, BaseColor.BLACK);
    static Font italicGreenFont = FontFactory.getFont(FontFactory.TIMES_ITALIC, 12, BaseColor.GREEN);
    static Font italicYellowFont = FontFactory.getFont(FontFactory.TIMES_ITALIC, 12, BaseColor.YELLOW);
    static Font boldRedFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12, BaseColor.RED);
    static Font italicRedFont = FontFactory.getFont(FontFactory.TIMES_ITALIC, 12, BaseColor.RED);
    /**
     * One shared blank-line paragraph, added after the percentage table and after each chart for
     * spacing.
     */
    static Paragraph empty = new Paragraph("\n");


// ------------------------------------------------- PDF HEADER -------------------------------------------------

    public static void createReport() {
        // Margins are left 36, right 36, top 25 and bottom 36 points; PDFPageNumberHelper draws
        // its number 10pt below the bottom margin, inside that 36pt strip.
        try {
            // Enabled in Settings
            if (TestConfigManager.isTestSettingsPDFReportEnabled()) {
                // Create document
                document = new Document(PageSize.A4, 36, 36, 25, 36);

                // Create PDF writer
                writer = PdfWriter.getInstance(document, new FileOutputStream(reportFilePath));

                // Add page number
                writer.setPageEvent(new PDFPageNumberHelper());

                // Open document after events are attached
                document.open();

                // Prepare header content
                Paragraph timestamp = new Paragraph("Date : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), italicSlimFont);
                timestamp.setAlignment(Element.ALIGN_LEFT);

                Paragraph title = new Paragraph(TestConfigManager.getTestSettingsPDFReportTitle(), titlePurpleFont);
                title.setAlignment(Element.ALIGN_CENTER);

                // Load logo from resources
                InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("pdflogo.png");
                // The fallback branch below is used when the logo resource is missing.
                if (is != null) {
                    // The stream is closed only on this branch, after its bytes have been copied;
                    // a null stream has nothing to close.
                    byte[] imageBytes = IOUtils.toByteArray(is);
                    is.close();
                    Image logo = Image.getInstance(imageBytes);
                    // Forced to 100×40pt whatever the source size, so the logo's aspect ratio is
                    // not kept.
                    logo.scaleAbsolute(100, 40);
                    logo.setAlignment(Element.ALIGN_RIGHT);

                    // Create table layout: 3 columns
                    PdfPTable headerTable = new PdfPTable(3);
                    // Ratios 2:4:2 give the timestamp and the logo a quarter of the width each and
                    // the title half.
                    headerTable.setWidths(new float[]{2f, 4f, 2f}); // Adjust column widths
                    // The percentage applies to the content area, so on A4 the split covers the
                    // 523pt between the side margins.
                    headerTable.setWidthPercentage(100);

                    // Left cell: timestamp or date
                    PdfPCell leftCell = new PdfPCell(timestamp);
                    leftCell.setBorder(Rectangle.NO_BORDER);
                    leftCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    leftCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

                    // center cell: title
                    PdfPCell centerCell = new PdfPCell(title);
                    centerCell.setBorder(Rectangle.NO_BORDER);
                    centerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    centerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

                    // Right cell: logo
                    PdfPCell rightCell = new PdfPCell(logo, false); // 'false' to not squash and fully fill
                    rightCell.setBorder(Rectangle.NO_BORDER);
                    rightCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    rightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

                    headerTable.addCell(leftCell);
                    headerTable.addCell(centerCell);
                    headerTable.addCell(rightCell);

                    // The header table is followed by several blank lines and then the app-name
                    // line; only this logo branch prints the app name.
                    document.add(headerTable);
                    document.add(Chunk.NEWLINE);
                    document.add(Chunk.NEWLINE); // Adds extra space after the logo/header
                    document.add(Chunk.NEWLINE); // Adds extra space after the logo/header

                    Paragraph appName = new Paragraph(
                            TestConfigManager.getTestSettingsPDFReportAppName() + " - Test Execution Summary",
                            boldOrangeFont
                    );
                    appName.setAlignment(Element.ALIGN_CENTER);

                    document.add(Chunk.NEWLINE); // Adds extra space after the logo/header
                    document.add(Chunk.NEWLINE);
                    document.add(appName);
                    document.add(Chunk.NEWLINE);
                } else {
                    // Fallback if logo is missing
                    document.add(timestamp);
                    // Without the logo, the timestamp and title are stacked as plain paragraphs,
                    // with no table and no app-name line.
                    document.add(title);
                    document.add(Chunk.NEWLINE);
                }
            }
        } catch (Exception e) {
            // Any failure while opening the file or building the header aborts the run as an
            // unchecked exception, for example FileOutputStream failing on a missing session
            // folder.
            throw new RuntimeException(e);
        }
    }


// ------------------------------------------------- TEST RESULTS -------------------------------------------------

    public static void addTestPassResult(String testName, ITestResult testResult) {
        // Enabled in Settings
        if (!TestConfigManager.isTestSettingsPDFReportEnabled()) return;
        try {
            // Details are looked up by the test's method name, not by testName.
            Map<String, String> row = TestDataManager.getTestDetails(testResult.getMethod().getMethodName());
            // Test Cases Summary
            document.add(Chunk.NEWLINE);
            // The heading joins TC_ID with the data row's TestName. Only pass blocks start with a
            // blank line; fail and skip blocks follow straight after the previous block.
            Paragraph para = new Paragraph(row.get("TC_ID") + " - " + ": " + row.get("TestName"), plainBlueFont);
            para.setAlignment(Element.ALIGN_LEFT);
            document.add(para);

            // Suite Type
            para = new Paragraph("Suite Type :" + row.get("SuiteType"), italicFont);
            document.add(para);

            // Business Feature
            para = new Paragraph("Business Feature : " + row.get("Business Feature"), normalFont);
            document.add(para);

            // Description
            para = new Paragraph("Description : " + row.get("Description"), italicSlimFont);
            document.add(para);

            // Status
            para = new Paragraph("Status : PASS", italicGreenFont);
            // The status line is right-aligned and coloured by outcome: green here, red for fail,
            // yellow for skip.
            para.setAlignment(Element.ALIGN_RIGHT);
            document.add(para);
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the same block as a pass, but headed by the testName argument instead of the data
     * row's TestName, with a red FAIL status and no leading blank line.
     */
    public static void addTestFailResult(String testName, ITestResult testResult) {
        // Enabled in Settings
        if (!TestConfigManager.isTestSettingsPDFReportEnabled()) return;
        try {
            Map<String, String> row = TestDataManager.getTestDetails(testResult.getMethod().getMethodName());
            // Test Cases Summary
            Paragraph para = new Paragraph(row.get("TC_ID") + " - " + "Test : " + testName, plainBlueFont);
            para.setAlignment(Element.ALIGN_LEFT);
            document.add(para);

            // Suite Type
            para = new Paragraph("Suite Type :" + row.get("SuiteType"), italicFont);
            document.add(para);

            // Business Feature
            para = new Paragraph("Business Feature :" + row.get("Business Feature"), normalFont);
            document.add(para);

            // Description
            para = new Paragraph("Description :" + row.get("Description"), italicSlimFont);
            document.add(para);

            // Status
            para = new Paragraph("Status : FAIL", italicRedFont);
            para.setAlignment(Element.ALIGN_RIGHT);
            document.add(para);
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors addTestFailResult, with a yellow SKIP status.
     */
    public static void addTestSkipResult(String testName, ITestResult testResult) {
        // Enabled in Settings
        if (!TestConfigManager.isTestSettingsPDFReportEnabled()) return;
        try {
            Map<String, String> row = TestDataManager.getTestDetails(testResult.getMethod().getMethodName());

            // Test Cases Summary
            Paragraph para = new Paragraph(row.get("TC_ID") + " - " + "Test : " + testName, plainBlueFont);
            para.setAlignment(Element.ALIGN_LEFT);
            document.add(para);

            // Suite Type
            para = new Paragraph("Suite Type :" + row.get("SuiteType"), italicFont);
            document.add(para);

            // Business Feature
            para = new Paragraph("Business Feature :" + row.get("Business Feature"), normalFont);
            document.add(para);

            // Description
            para = new Paragraph("Description :" + row.get("Description"), italicSlimFont);
            document.add(para);

            // Status
            para = new Paragraph("Status : SKIP", italicYellowFont);
            para.setAlignment(Element.ALIGN_RIGHT);
            document.add(para);
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }

// ------------------------------------------------- SUMMARY AND CHARTS -------------------------------------------------

    // method to close the document
    public static void flushReport(ISuite suite) {
        // Enabled in Settings
        if (!TestConfigManager.isTestSettingsPDFReportEnabled()) return;
        // Overall result counts
        int totalPass = 0;
        // The document is closed at the end of this method, so no add method may run after it.
        int totalFail = 0;
        int totalSkip = 0;

        // Results of every test context in the suite
        Map<String, ISuiteResult> results = suite.getResults();

        // Counts are summed over every test context in the suite; for example, contexts with 5/1/0
        // and 2/1/1 pass/fail/skip give totals of 7, 2 and 1.
        for (String key : results.keySet()) {
            // Get the ISuiteResult object
            ISuiteResult suiteResult = results.get(key);

            // Get the test context
            ITestContext testContext = suiteResult.getTestContext();

            // Retrieve results
            int passCount = testContext.getPassedTests().size();
            int failCount = testContext.getFailedTests().size();
            int skipCount = testContext.getSkippedTests().size();

            // Add to total counts
            totalPass += passCount;
            totalFail += failCount;
            totalSkip += skipCount;
        }

        // Add a new page
        document.newPage();

        // Add summary data and charts
        addPercentageTableToPDF(totalPass, totalFail, totalSkip);

        // Add a bar chart to the document
        JFreeChart barChart = createBarChart(totalPass, totalFail, totalSkip);
        // On the summary page the percentage table comes first, then the bar chart, then the pie
        // chart.
        addChartToPDF(barChart);

        // Create the pie chart
        JFreeChart pieChart = createPieChart(totalPass, totalFail, totalSkip);
        addChartToPDF(pieChart);

        // End and close the document; PDFPageNumberHelper labels each page as it ends
        document.close();
    }

    // Method to create a pie chart using JFreeChart
    private static JFreeChart createPieChart(int passCount, int failCount, int skipCount) {
        DefaultPieDataset dataset = new DefaultPieDataset();
        // Insertion order Fail, Skip, Pass fixes the order of the slices and of the legend
        // entries.
        dataset.setValue("Fail", failCount);
        dataset.setValue("Skip", skipCount);
        dataset.setValue("Pass", passCount);

        // The three flags turn on the legend, tooltips and URL generation.
        JFreeChart pieChart = ChartFactory.createPieChart(
                "Test Status Overview",
                dataset,
                true,
                true,
                true);
        return pieChart;
    }

    // Method to create a bar chart using JFreeChart
    private static JFreeChart createBarChart(int passCount, int failCount, int skipCount) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // All three values share the single series "Status", so each category gets one bar, placed
        // left to right as Fail, Skip, Pass.
        dataset.addValue(failCount, "Status", "Fail");
        dataset.addValue(skipCount, "Status", "Skip");
        dataset.addValue(passCount, "Status", "Pass");

        JFreeChart barChart = ChartFactory.createBarChart(
                "Test Status Distribution", // chart title
                "Status",                   // x-axis label
                "Count",                    // y-axis label
                dataset,                    // data
                PlotOrientation.VERTICAL,   // orientation
                true,                       // include legend
                true,                       // tooltips
                true                        // URLs
        );

        return barChart;
    }

    // Method to add the chart to the PDF
    private static void addChartToPDF(JFreeChart chart) {
        // Rendered at 500×300 pixels, which iText sizes as 500×300pt, within the 523pt content
        // width of the A4 page.
        BufferedImage bufferedImage = chart.createBufferedImage(500, 300); // Adjust dimensions as needed
        try {
            // Converted through the writer at quality 1.0f, the top of the 0–1 range.
            Image chartImage = Image.getInstance(writer, bufferedImage, 1.0f);
            document.add(chartImage);
            document.add(empty);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Method to add the percentage table to the PDF
    private static void addPercentageTableToPDF(int passCount, int failCount, int skipCount) {
        try {
            PdfPTable table = new PdfPTable(3); // Adjust number of columns as needed
            // The table takes half the content width and is centred, which is PdfPTable's default
            // horizontal alignment.
            table.setWidthPercentage(50);

            // Add headers
            PdfPCell cell = new PdfPCell(new Phrase("Legend", boldBlueFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The header row has three bold blue centred cells; later cells use addCell(String)
            // with the table's default cell.
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Count", boldBlueFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Percentage", boldBlueFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            int total = passCount + failCount + skipCount;
            // With no results, total becomes 1 so every percentage is 0; the Total row still
            // counts the results.
            if (total == 0) total = 1; // Prevent division by zero

            // Add data rows
            table.addCell("Total");
            // The Total row's percentage is a fixed 100, whatever rounding the rows below produce.
            table.addCell(String.valueOf(passCount + failCount + skipCount));
            table.addCell(String.valueOf(100));

            table.addCell("Pass");
            table.addCell(String.valueOf(passCount));
            // Integer division truncates, so the rows need not sum to 100: 2 pass and 1 fail give
            // 66 and 33, while 7/2/1 gives 70, 20 and 10.
            table.addCell(String.valueOf((passCount * 100) / total));

            table.addCell("Fail");
            table.addCell(String.valueOf(failCount));
            table.addCell(String.valueOf((failCount * 100) / total));

            table.addCell("Skip");
            table.addCell(String.valueOf(skipCount));
            table.addCell(String.valueOf((skipCount * 100) / total));

            document.add(table);
            document.add(empty);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

}
