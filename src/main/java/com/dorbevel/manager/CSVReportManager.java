/*
 * Builds a CSV test report in the session folder. createCSVTestReport overwrites the file with a
 * six-column header line, getTestResult turns a test method's data row from TestDataManager into a
 * list of field values, and appendTestResult adds one such list as a CSV record. The header must
 * be written first, because appends only add rows after whatever the file already holds. I/O
 * failures are rethrown as RuntimeException.
 */
package com.dorbevel.manager;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.testng.ITestResult;

public class CSVReportManager {

    // Reporting
    public static final ReportManager logger = new ReportManager(CSVReportManager.class);
    public static String reportFileName = "TestReport.csv";
    /**
     * Computed once when the class loads, after reportFileName is set, so reassigning
     * reportFileName later does not move the report.
     */
    private final static String  reportFilePath = PathManager.D_SESSION + File.separator + reportFileName;

    // ------------------------------- [Reports] -------------------------------
    // Column names of the CSV report
    static List<String> csvHeader = new ArrayList<>();

// ------------------------------- [Static Methods] -------------------------------

    public static void createCSVTestReport(){
        try {
            // Create or replace report file
            try (FileWriter writer = new FileWriter(reportFilePath)) {
                // -------- Header --------
                csvHeader = new ArrayList<>();
                csvHeader.add("Testcase ID");
                csvHeader.add("Business Features");
                csvHeader.add("TestName");
                csvHeader.add("Description");
                csvHeader.add("SuiteType");
                csvHeader.add("Status");

                // The header is joined by hand with no quoting, while data rows go through
                // CSVWriter, so header names must contain no commas.
                writer.write(String.join(",", csvHeader)); // header line
                writer.write("\n");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public static List<String> getTestResult(ITestResult testResult){
        // Yields five values in the order of the first five header columns; the Status column is
        // not filled here.
        Map<String, String> row = TestDataManager.getTestDetails(testResult.getMethod().getMethodName());
        List<String> csvData = new ArrayList<>();
        csvData.add(row.get("TC_ID"));
        csvData.add(row.get("Business Feature"));
        csvData.add(row.get("TestName"));
        csvData.add(row.get("Description"));
        csvData.add(row.get("SuiteType"));
        return csvData;
    }

    public static void appendTestResult(List<String> row){
        logger.info("Test Status : " + String.join(" ", row));
        try {
            // -------- Create CSVWriter --------
            try (CSVWriter csvWriter = new CSVWriter(new FileWriter(reportFilePath, true))) {
                csvWriter.writeNext(row.toArray(new String[0]));
            }
        } catch (Exception e){
            throw new RuntimeException(e);
        }

    }

}
