package com.dorbevel.manager;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.reporter.ExtentSparkReporter;

import java.io.File;

/**
 * Holds the one Extent report of the run, written as TestReport.html in the session folder.
 */
public class ExtentReportManager {

    // Reporting
    public static final ReportManager logger = new ReportManager(ExtentReportManager.class);
    public static String reportFileName = "TestReport.html";
    /**
     * Built once when the class loads, so a later change to reportFileName does not move the
     * report.
     */
    private final static String reportFilePath = PathManager.D_SESSION + File.separator + reportFileName;
    private static ExtentReports extent;

    /**
     * Creates the report on first use; the Spark reporter also makes the session folder.
     */
    public static synchronized ExtentReports getInstance() {
        // Synchronized so that tests running in parallel share one report and never each create
        // their own file.
        if (extent == null) {
            ExtentSparkReporter spark = new ExtentSparkReporter(reportFilePath);
            // Offline mode and the environment label are read from the test settings when the
            // report is first created.
            spark.config().setOfflineMode(TestConfigManager.isTestSettingsExtendReportOffline());
            extent = new ExtentReports();
            extent.attachReporter(spark);
            extent.setSystemInfo("Environment", TestConfigManager.getTestSettingsExtendReportEnvironment());
            logger.debug("Extent report : " + reportFilePath);
        }
        return extent;
    }
}
