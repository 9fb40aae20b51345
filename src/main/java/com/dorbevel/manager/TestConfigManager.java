/*
 * Reads the test configuration properties file once, keeps its entries as strings in a static map
 * and serves them through typed getters. getConfigProperty loads the file on the first call while
 * the map is empty, then answers every lookup from the map. Its lock covers both steps, so
 * concurrent first calls do not load twice. Every getter goes through it: flag getters compare the
 * value to "true" ignoring case, the data-source getters compare it to "csv" or "xlsx", and text
 * getters return the value, some trimmed.
 */
package com.dorbevel.manager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Thread-safe class to access Test Configuration property file keys.
 */
@SuppressWarnings("Duplicates")
public class TestConfigManager {
    /**
     * Logs through ReportManager, whose logging reads the log level back from this class.
     */
    private static final ReportManager logger = new ReportManager(TestConfigManager.class);
    /**
     * An empty map means "not loaded yet"; if the file has no entries, the map stays empty and the
     * file is read again on the next call.
     */
    private static Map<String, String> configMap = new HashMap<>();

    // Settings Constructor
    private TestConfigManager() {
    }

    /**
     * Returns the value of the given key, loading the test config properties file on first use.
     */
    public static synchronized String getConfigProperty(String key) {
        // load properties file for first iteration only
        if (configMap.isEmpty()) {
            Properties properties = new Properties();
            // The path comes from PathManager.F_TEST_CONFIG, and the try block closes the stream
            // even when loading fails.
            try (InputStream inputStream = Files.newInputStream(Paths.get(PathManager.F_TEST_CONFIG))) {
                // A missing or unreadable file surfaces as an unchecked RuntimeException wrapping
                // the IOException.
                properties.load(inputStream);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The map is filled before the debug line below because ReportManager.logMessage reads
            // the log level through getConfigProperty; the same thread re-enters the lock, finds
            // the map filled and does not load again.
            configMap = new HashMap<>(properties
                    .entrySet()
                    .stream()
                    .collect(Collectors.toMap(e -> e.getKey().toString(), e -> e.getValue().toString())));
            logger.debug("Loaded TestConfig properties from : " + PathManager.F_TEST_CONFIG);
        }
        // An absent key returns null, and the getters that call equalsIgnoreCase or trim on it
        // then throw NullPointerException, so their keys must be present in the file.
        return configMap.get(key);
    }

    public static boolean isTestDataSourceCSV() {
        // Matches "csv" in any case, but surrounding spaces are not trimmed here, so " csv" does
        // not match.
        return getConfigProperty("test.data.source").equalsIgnoreCase("csv");
    }

    public static boolean isTestDataSourceExcel() {
        return getConfigProperty("test.data.source").equalsIgnoreCase("xlsx");
    }

    public static String getTestDataCSVSuiteFile() {
        return getConfigProperty("test.data.csv.suite.file");
    }

    public static String getTestDataXLSXWorkbook() {
        return getConfigProperty("test.data.xlsx.workbook");
    }

    public static String getTestDataXLSXWorkbookSuiteSheet() {
        return getConfigProperty("test.data.xlsx.workbook.suite.sheet");
    }

    public static boolean isTestSettingsRetryFailedEnabled() {
        return getConfigProperty("settings.test.retry.failed").equalsIgnoreCase("true");
    }

    public static int getTestSettingsRetryLimit() {
        // Spaces are trimmed before parsing: " 2 " gives 2, while a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(getConfigProperty("settings.test.retry.limit").trim());
    }

    public static boolean isTestSettingsRecordVideoEnabled() {
        // Any value other than "true" in any case, such as "yes" or "1", reads as false.
        return getConfigProperty("settings.test.record.video").equalsIgnoreCase("true");
    }

    public static boolean isTestSettingsExtendReportXML() {
        return getConfigProperty("settings.test.extend.xml").equalsIgnoreCase("true");
    }

    public static boolean isTestSettingsExtendReportOffline() {
        return getConfigProperty("settings.test.extend.report.offline").equalsIgnoreCase("true");
    }

    public static String getTestSettingsExtendReportLogLevel() {
        // ReportManager treats only "info" in any case as letting info messages into the report;
        // any other value leaves them out.
        return getConfigProperty("settings.test.extend.report.log.level").trim();
    }

    public static boolean isTestSettingsExtendReportStepScreenshot() {
        return getConfigProperty("settings.test.extend.report.step.screenshot").equalsIgnoreCase("true");
    }

    public static String getTestSettingsExtendReportStepScreenshotResolution() {
        return getConfigProperty("settings.test.extend.report.step.screenshot.resolution").trim();
    }

    public static String getTestSettingsExtendReportEnvironment() {
        return getConfigProperty("settings.test.extend.report.environment").trim();
    }

    public static boolean isTestSettingsPDFReportEnabled() {
        return getConfigProperty("settings.test.pdf.report").equalsIgnoreCase("true");
    }

    public static String getTestSettingsPDFReportTitle() {
        return getConfigProperty("settings.test.pdf.report.title").trim();
    }

    public static String getTestSettingsPDFReportAppName() {
        return getConfigProperty("settings.test.pdf.report.appname").trim();
    }

    public static String getTestSettingsWebBrowser() {
        // Browser, URL and mobile getters return the raw value untrimmed, or null when the key is
        // absent.
        return getConfigProperty("settings.web.browser");
    }

    public static boolean isTestSettingsBrowserTearDownEnabled() {
        return getConfigProperty("settings.web.browser.teardown").equalsIgnoreCase("true");
    }

    public static boolean isTestSettingsBrowserDownloadLatest() {
        return getConfigProperty("settings.web.browser.download.latest").equalsIgnoreCase("true");
    }

    public static String getTestSettingsBrowserChromeDriverPath() {
        return getConfigProperty("settings.web.browser.chrome.driver.path");
    }

    public static String getTestSettingsMobileAppiumURL() {
        return getConfigProperty("settings.mobile.appium.url");
    }

    public static boolean isTestSettingsMobileAppiumLogsEnabled() {
        return getConfigProperty("settings.mobile.appium.logs").equalsIgnoreCase("true");
    }

    public static String getTestSettingsMobileDeviceType() {
        return getConfigProperty("settings.mobile.device.type");
    }

    public static String getTestSettingsMobileBrowserStackAppURL() {
        return getConfigProperty("settings.mobile.browserstack.app.url");
    }

    public static String getTestSettingsMobileBrowserStackProject() {
        return getConfigProperty("settings.mobile.browserstack.project");
    }

    public static String getTestSettingsMobileBrowserStackBuild() {
        return getConfigProperty("settings.mobile.browserstack.build");
    }

    public static String getTestSettingsMobilePlatform() {
        return getConfigProperty("settings.mobile.device.platform");
    }

    public static String getTestSettingsMobileVersion() {
        return getConfigProperty("settings.mobile.device.version");
    }

    public static String getTestSettingsMobileDeviceName() {
        return getConfigProperty("settings.mobile.device.name");
    }

    public static String getTestSettingsWebAppURL() {
        return getConfigProperty("settings.web.app.url");
    }

    public static String getSettingsApplicationLanguage() {
        return getConfigProperty("settings.web.app.language");
    }

    public static String getTestSettingsAPIBaseURL() {
        return getConfigProperty("settings.api.base.url");
    }


    public static String getTestSettingsMobileAppLanguage() {
        return getConfigProperty("settings.mobile.app.language");
    }

    public static String getTestSettingsMobileAppPackage() {
        return getConfigProperty("settings.mobile.app.package");
    }

    public static String getTestSettingsMobileAppActivity() {
        return getConfigProperty("settings.mobile.app.activity");
    }
}
