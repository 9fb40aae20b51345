/*
 * Sends each log call to Log4j, to a colored, timestamped console line and, depending on the
 * message and settings, to the current ReportListener test in the Extent report. A message
 * starting with "step" opens a new report node. Later info and pass messages, labels, code blocks
 * and screenshots go into that latest node, held in one static field shared by every instance. The
 * log level setting decides whether info messages reach the report.
 */
package com.dorbevel.manager;

import com.dorbevel.listener.ReportListener;
import com.dorbevel.mobile.Mobile;
import com.dorbevel.web.Browser;
import com.aventstack.extentreports.ExtentTest;
import com.aventstack.extentreports.markuputils.ExtentColor;
import com.aventstack.extentreports.markuputils.MarkupHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Custom Logger to extend Reports, tests, session log and console output.
 * All framework reporting related code goes here.
 */
public class ReportManager {

    private final static Logger log = LogManager.getLogger(ReportManager.class);
    // ANSI Escape Codes for Color
    private static final String RED = "\033[1;31m";
    private static final String GREEN = "\033[1;32m";
    private static final String YELLOW = "\033[1;33m";
    private static final String CYAN = "\033[1;36m";
    private static final String BLUE = "\033[1;94m";
    private static final String RESET = "\033[0m";
    private final String CLASS_NAME;
    /**
     * Latest step node. It is static, so every instance and every add* method writes into the same
     * node, and it stays null until the first step message arrives while a test is current.
     */
    private static ExtentTest node = null;

    /**
     * Constructor that initializes the logger with the specified class.
     *
     * @param clazz the class to use for logging details
     */
    public ReportManager(Class<?> clazz) {
        this.CLASS_NAME = clazz.getSimpleName();
    }

    private void logMessage(String message, String type, String color) {
        String level;
        // If reading the setting fails for any reason, the level falls back to "pass", which
        // leaves info messages out of the report.
        try {
            level = TestConfigManager.getTestSettingsExtendReportLogLevel();
        } catch (Exception e) {
            level = "pass";
        }
        boolean info = level.equalsIgnoreCase("info");
        // Prints for example color + " [03:15:42] - [INFO]    - [LoginTest]" + reset + message; hh
        // is the 12-hour clock.
        System.out.println(color + " [" + new SimpleDateFormat("hh:mm:ss").format(new Date()) + "] - " + type + " - [" + CLASS_NAME + "]" + RESET + " " + message);

        // Extent Report Log
        boolean isStepLog = message.length() >= 4 && message.substring(0, 4).toLowerCase().contains("step");
        // A step message is one whose first four characters are "step" in any case, whatever its
        // type, so a warn or error step also opens a node.
        if (ReportListener.test.get() != null && isStepLog) {
            // Everything after the first colon becomes the node text; a step message with no
            // colon has none.
            String[] parts = message.split(":", 2);
            String title = parts[0];
            // Example: "Step 03: open menu" gives title "Step 03" and node text "Step 03 :  open
            // menu"; text past 200 characters is cut and ends in "...".
            String shortMessage = parts.length > 1 ? parts[1] : "";
            if (shortMessage.length() > 200)
                shortMessage = shortMessage.substring(0, 200) + "...";
            // A "step 00" title opens a fixed Test Data node and puts the whole message in a code
            // block.
            if (!title.equalsIgnoreCase("step 00")) {
                node = ReportListener.test.get().createNode(title + " : " + shortMessage);
                // A screenshot needs a browser driver and the step screenshot setting on; a bare
                // "Step" title before the colon gets none.
                if (Browser.getDriver() != null && !title.trim().equalsIgnoreCase("step") && TestConfigManager.isTestSettingsExtendReportStepScreenshot()) {
                    String base64 = Browser.takeScreenshot(title);
                    node.pass(MarkupHelper.createLabel(message, ExtentColor.CYAN)).addScreenCaptureFromBase64String(base64);
                }
            } else {
                node = ReportListener.test.get().createNode("Step 00 : Test Data");
                node.pass(MarkupHelper.createLabel("Step 00 : Test Data", ExtentColor.CYAN));
                addCodeBlock(message);
            }
        } else if (ReportListener.test.get() != null && type.trim().toLowerCase().contains("info") && info) {
            String title = (message.length() >= 4 ? message.substring(0, 4) : message).toLowerCase();
            if (!title.equalsIgnoreCase("test") && node != null)
                node.info(message);
        } else if (ReportListener.test.get() != null && type.trim().toLowerCase().contains("pass") && node != null) {
            node.pass(message);
        }
    }

    public void debug(String message) {
        log.debug(message);
        logMessage(message, "[DEBUG]  ", CYAN);
    }

    public void info(String message) {
        log.info(message);
        logMessage(message, "[INFO]   ", BLUE);
    }

    public void warn(String message) {
        log.warn(message);
        logMessage(message, "[WARNING]", YELLOW);
    }

    public void error(String message) {
        log.error(message);
        logMessage(message, "[ERROR]  ", RED);
    }

    public void pass(String message) {
        log.info(message);
        logMessage(message, "[PASS]   ", GREEN);
    }

    public void fail(String message) {
        log.error(message);
        logMessage(message, "[FAIL]   ", RED);
    }

    /**
     * Tries the browser driver, then the mobile driver; with neither, an empty string is attached.
     * The target is the latest step node, so a step message must come first.
     */
    public void addScreenshot(String title) {
        String base64 = "";
        if (Browser.getDriver() != null) {
            base64 = Browser.takeScreenshot(title);
        } else if (Mobile.getDriver() != null) {
            base64 = Mobile.takeScreenshot(title);
        }
        node.addScreenCaptureFromBase64String(base64, title);
    }

    /**
     * The label methods and addCodeBlock also write into the shared latest step node and need a
     * step message logged first.
     */
    public void addLabel(String message, ExtentColor extentColor) {
        node.info(MarkupHelper.createLabel(message, extentColor));
    }

    public void addPassLabel(String message) {
        node.info(MarkupHelper.createLabel(message, ExtentColor.GREEN));
    }

    public void addFailLabel(String message) {
        node.info(MarkupHelper.createLabel(message, ExtentColor.RED));
    }

    public void addSkipLabel(String message) {
        node.info(MarkupHelper.createLabel(message, ExtentColor.YELLOW));
    }

    public void addCodeBlock(String code) {
        node.info(MarkupHelper.createCodeBlock(code));
    }

    /**
     * Writes the results so far to the shared Extent report.
     */
    public static void updateTestResult() {
        ExtentReportManager.getInstance().flush();
    }

    /**
     * Writes the final state of the shared Extent report.
     */
    public static void finalizeTestReport() {
        ExtentReportManager.getInstance().flush();
    }
}
