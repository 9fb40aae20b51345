/*
 * Runs the run sample suite once with failed-test retry on, and then checks what the run manager
 * chose. It checks which tests ran, their order and repeat counts, the retry limit, and the data
 * each call received, all from the call and data lists the sample records. A separate test builds
 * an xlsx workbook, switches the data source to it, and restores csv afterwards.
 */
package com.dorbevel;

import com.dorbevel.manager.TestDataManager;
import com.dorbevel.sample.RunSample;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.Assert;
import org.testng.TestListenerAdapter;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class RunManagerTest {

    private TestListenerAdapter results;

    @BeforeClass
    public void runSuite() throws Exception {
        results = Suites.runWith("settings.test.retry.failed", "true", RunSample.class);
    }

    @Test
    public void runManagerPicksOrdersAndRepeatsTests() {
        List<String> calls = RunSample.calls;
        Assert.assertFalse(calls.contains("notListed"));
        Assert.assertFalse(calls.contains("disabled"));
        // indexOf gives the first call, so second must start before first, and first before twice,
        // whatever order they have in source.
        Assert.assertTrue(calls.indexOf("second") < calls.indexOf("first"), calls.toString());
        Assert.assertTrue(calls.indexOf("first") < calls.indexOf("twice"), calls.toString());
        Assert.assertEquals(Collections.frequency(calls, "twice"), 2);
    }

    @Test
    public void failedTestRunsUpToTheRetryLimit() {
        // flaky runs twice under retry, yet only one failed result is left.
        Assert.assertEquals(Collections.frequency(RunSample.calls, "flaky"), 2);
        Assert.assertEquals(results.getFailedTests().size(), 1);
    }

    @Test
    public void dataComesFromSheetReferenceAndMergedSources() {
        // Map equality ignores key order, so only the keys and values have to match.
        Assert.assertEquals(dataOf("first"), Map.of("Ref", "first", "Name", "Ann", "Role", "admin"));
        Assert.assertEquals(dataOf("second"), Map.of("Ref", "shared", "Name", "Bob", "Role", "user"));
        // dataOf returns the data of the first call, so twice is checked only on its first run.
        Assert.assertEquals(dataOf("twice"),
                Map.of("Ref", "twice", "Name", "Bob", "Role", "user", "Team", "QA", "TestMethodName", "twice"));
    }

    @Test
    public void runOrderThatIsNotANumberRunsOnce() {
        // A run order that is not a number still gives one run instead of being skipped.
        Assert.assertEquals(Collections.frequency(RunSample.calls, "badOrder"), 1);
    }

    @Test
    public void runOrderIsKeptWhenInvokeIsBlank() {
        List<String> calls = RunSample.calls;
        Assert.assertTrue(calls.indexOf("twice") < calls.indexOf("blankInvoke"), calls.toString());
        Assert.assertEquals(Collections.frequency(calls, "blankInvoke"), 1);
    }

    @Test
    public void xlsxRunManagerAndData() throws Exception {
        Files.createDirectories(Paths.get("target"));
        try (XSSFWorkbook workbook = new XSSFWorkbook();
             FileOutputStream out = new FileOutputStream("target/Run_Manager.xlsx")) {
            Sheet suite = workbook.createSheet("Run_Manager");
            // Row indexes are zero-based, and row 0 holds the column names.
            addRow(suite, 0, "TestMethodName", "Execute", "RunOrder");
            // Row 1 of each sheet is never written, and row 2 of Data has no Ref cell
            addRow(suite, 2, "first", "Yes").createCell(2).setCellValue(2);
            Sheet data = workbook.createSheet("Data");
            addRow(data, 0, "Ref", "Name");
            // This row has a Name but no Ref cell, so no lookup by Ref can find it.
            data.createRow(2).createCell(1).setCellValue("Nobody");
            addRow(data, 3, "shared", "Bob");
            workbook.write(out);
        }
        Suites.setting("test.data.source", "xlsx");
        // The workbook path is relative and leads back to the file written above.
        Suites.setting("test.data.xlsx.workbook", "../../../target/Run_Manager.xlsx");
        // The cached tests are cleared, so the next call reads the run manager from the new
        // source.
        Suites.reloadRunManager();
        try {
            Assert.assertEquals(TestDataManager.getTestSuiteDetails(),
                    List.of(Map.of("TestMethodName", "first", "Execute", "Yes", "RunOrder", "2")));
            Assert.assertEquals(TestDataManager.getTestDataAsMap("Data", "shared"), Map.of("Ref", "shared", "Name", "Bob"));
        } finally {
            // csv is restored in finally, even if an assertion fails, so the other tests see the
            // usual data source.
            Suites.setting("test.data.source", "csv");
            Suites.reloadRunManager();
        }
    }

    /**
     * Writes the values as string cells starting at column 0, and returns the row so callers can
     * add cells of other types.
     */
    private static Row addRow(Sheet sheet, int index, String... values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
        return row;
    }

    private static Map<String, String> dataOf(String method) {
        // RunSample.data is read at the same index as calls, so both lists are assumed to grow
        // together, one entry per call.
        return RunSample.data.get(RunSample.calls.indexOf(method));
    }
}
