/*
 * Listens to TestNG suite and test events and sends each outcome to several reports: an Extent
 * report, a CSV result file and a PDF report, plus a video recording for browser and mobile tests.
 * Suite start builds the shared Extent instance and creates the CSV and PDF reports, so it has to
 * run before any test event. Each test start stores its ExtentTest in a thread-local, so later
 * callbacks on that thread log to the right report node. Every end callback calls stopRecording,
 * whatever the test type.
 */
package com.dorbevel.listener;

import com.dorbevel.manager.CSVReportManager;
import com.dorbevel.manager.ExecutionVideoManager;
import com.dorbevel.manager.ExtentReportManager;
import com.dorbevel.manager.PDFReportManager;
import com.dorbevel.manager.ReportManager;
import com.dorbevel.manager.TestDataManager;
import com.dorbevel.web.Browser;
import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;

import java.util.List;
import java.util.Map;

import org.testng.ISuite;
import org.testng.ISuiteListener;
import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;

public class ReportListener implements ISuiteListener, ITestListener {
    private static ExtentReports extent;
    /**
     * The current test's report node for each thread, set in onTestStart and read by the failure
     * and skip handlers; it is public and static, so code on the same thread can reach it.
     */
    public static ThreadLocal<ExtentTest> test = new ThreadLocal<>();
    static ReportManager logger = new ReportManager(ReportListener.class);
    private static Integer testCount = 0;

    // EXTENT REPORT BEFORE SUITE IS INITIALIZED
    public synchronized void onStart(ISuite suite) {
        logger.debug("Suite execution started!");
        extent = ExtentReportManager.getInstance();
        // The number of test methods in the whole suite as TestNG reports it, exposed through
        // getTestCount.
        testCount = suite.getAllMethods().size();
        CSVReportManager.createCSVTestReport();
        PDFReportManager.createReport();
    }

    public synchronized void onStart(ITestContext context) {
    }

    public synchronized void onTestStart(ITestResult result) {
        logger.info("Test Started Class :" + result.getTestClass().getRealClass().getSimpleName()
                + ", Test Method :" + result.getMethod().getMethodName());
        // The suite data row for this method must hold TC_ID, TestName, Description, Business
        // Feature and TC_TYPE, since each is read below.
        Map<String, String> testDetails = TestDataManager.getTestDetails(result.getMethod().getMethodName());
        String extentTitle = testDetails.get("TC_ID") + " - " + testDetails.get("TestName");
        // Newlines become <br> so a multi-line description shows its line breaks in the HTML
        // report.
        String desc = testDetails.get("Description").replace("\n", "<br>");
        String businessFeature = testDetails.get("Business Feature");
        ExtentTest extentTest = extent.createTest(extentTitle, desc);
        extentTest.assignCategory(businessFeature);
        test.set(extentTest);

        // Recording starts only when TC_TYPE contains web or mobile as a whole word, in any case.
        // For example, "Web-UI" matches but "webservice" does not.
        if (testDetails.get("TC_TYPE").toLowerCase().matches(".*\\b(web|mobile)\\b.*"))
            ExecutionVideoManager.startRecording();
    }

    public synchronized void onTestSuccess(ITestResult result) {
        String title = result.getMethod().getMethodName() + " passed!";
        logger.pass(title);
        // The CSV row is built from this result by getTestResult, and the status is added as its
        // last field; failure and skip do the same.
        List<String> testResult = CSVReportManager.getTestResult(result);
        testResult.add("PASS");
        CSVReportManager.appendTestResult(testResult);

        ExecutionVideoManager.stopRecording();
        PDFReportManager.addTestPassResult(result.getTestClass().getRealClass().getSimpleName() + " : " + result.getMethod().getMethodName(), result);
    }

    public synchronized void onTestFailure(ITestResult result) {
        String title = result.getMethod().getMethodName() + " failed!";
        logger.fail(title);

        // A screenshot is taken only when a browser driver exists, so a failed test that uses no
        // browser goes straight to the reports.
        if (Browser.getDriver() != null)
            Browser.takeScreenshot("Test Failed");

        test.get().fail(result.getThrowable());
        List<String> testResult = CSVReportManager.getTestResult(result);
        testResult.add("FAIL");
        CSVReportManager.appendTestResult(testResult);

        ExecutionVideoManager.stopRecording();
        PDFReportManager.addTestFailResult(result.getTestClass().getRealClass().getSimpleName() + " : " + result.getMethod().getMethodName(), result);
    }

    public synchronized void onTestSkipped(ITestResult result) {
        logger.info(result.getMethod().getMethodName() + " skipped!");
        // A skip that a test sets on its own result carries no throwable, and so no reason.
        test.get().skip(result.getMethod().getMethodName() + " is skipped! \n" + (result.getThrowable() == null ? "" : result.getThrowable().getMessage()));
        List<String> testResult = CSVReportManager.getTestResult(result);
        testResult.add("SKIP");
        CSVReportManager.appendTestResult(testResult);

        ExecutionVideoManager.stopRecording();
        PDFReportManager.addTestSkipResult(result.getTestClass().getRealClass().getSimpleName() + " : " + result.getMethod().getMethodName(), result);
    }

    // EXTENT REPORT AFTER SUITE IS COMPLETED
    public void onFinish(ISuite suite) {
        logger.debug("Suite execution Completed.");
        // Writes all collected Extent results to the report; onFinish for each test context below
        // also flushes after every test tag.
        extent.flush();
        PDFReportManager.flushReport(suite);
    }

    public synchronized void onFinish(ITestContext context) {
        extent.flush();
    }

    public static Integer getTestCount() {
        return testCount;
    }
}
