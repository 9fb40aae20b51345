/*
 * Loads the suite's test rows from a CSV file or an Excel sheet, chosen by the test.data.source
 * setting, and caches them for lookup by method name. Also keeps per-test and per-file maps of
 * values that tests hand to later tests. It saves and reloads them as JSON with Jackson: per-test
 * files go in the session test data folder, global files in the report folder.
 */
package com.dorbevel.manager;

import com.dorbevel.file.CSVManager;
import com.dorbevel.file.ExcelManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test Data Manager class to access test data.
 */
public class TestDataManager {

    private static final ReportManager logger = new ReportManager(TestDataManager.class);
    /**
     * Null until the first getTestSuiteDetails call; after that, the same list is returned to
     * every caller.
     */
    private static List<Map<String, String>> tests;
    /**
     * Plain HashMaps, so every method that adds to, reads or writes them holds the class lock.
     */
    private static final Map<String, Map<String, String>> dependentTestData = new HashMap<>();
    private static final Map<String, Map<String, String>> dependentGlobalTestData = new HashMap<>();

    /**
     * Returns Xlsx/CSV data as map.
     */
    public static synchronized List<Map<String, String>> getTestSuiteDetails() throws Exception {
        if (tests == null) {
            tests = getTestDataAsMap();
            logger.debug("Test Suite details Initialized.");
        }
        return tests;
    }

    /**
     * Returns the details of the test with matching method name.
     *
     * @param testMethodName method name
     */
    public static Map<String, String> getTestDetails(String testMethodName) {
        // This method is not synchronized; the null check only skips the call, and
        // getTestSuiteDetails checks again under its lock. A load failure is rethrown unchecked.
        if (tests == null) {
            try {
                getTestSuiteDetails();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Takes the first row whose TestMethodName equals the argument exactly. With no match,
        // get(0) throws IndexOutOfBoundsException, and any row without that column throws
        // NullPointerException.
        return tests.stream().filter(m -> m.get("TestMethodName").equals(testMethodName)).toList().get(0);
    }

    /**
     * Get CSV or Excel testdata as map <br>
     * Key = column header, Value = test data <br>
     */
    private static synchronized List<Map<String, String>> getTestDataAsMap() throws Exception {
        // CSV is checked first; a source that is neither "csv" nor "xlsx" in any case throws.
        if (TestConfigManager.isTestDataSourceCSV()) {
            String filePath = Paths.get(PathManager.D_TEST_RESOURCES, TestConfigManager.getTestDataCSVSuiteFile()).toString();
            return CSVManager.getAllRowsAsMap(filePath);
        } else if (TestConfigManager.isTestDataSourceExcel()) {
            return ExcelManager.getAllRowsAsMap(Paths.get(PathManager.D_TEST_RESOURCES, TestConfigManager.getTestDataXLSXWorkbook()).toString(), TestConfigManager.getTestDataXLSXWorkbookSuiteSheet());
        } else {
            throw new RuntimeException("Settings : Test Data Source not set.");
        }
    }

    public static Map<String, String> getTestDataAsMap(String fileName, String reference) throws Exception {
        if (TestConfigManager.isTestDataSourceCSV()) {
            String filePath = PathManager.getCSVFilePath(fileName);
            return CSVManager.getRowsAsMap(filePath, reference, 0);
        } else {
            return ExcelManager.getRowAsMap(Paths.get(PathManager.D_TEST_RESOURCES,
                    TestConfigManager.getTestDataXLSXWorkbook()).toString(), fileName, reference, 0);
        }
    }

    /**
     * Add to Dependent Test Data
     */
    public static synchronized void addDependantTestData(String testName, String key, String value) {
        // Creates the inner map the first time a test name is used; a repeated key replaces its
        // earlier value.
        dependentTestData.computeIfAbsent(testName, k -> new HashMap<>());
        dependentTestData.get(testName).put(key, value);
    }

    /**
     * Get Dependent Test Data
     */
    public static synchronized Map<String, String> getDependantTestData(String testName) {
        return dependentTestData.get(testName);
    }

    /**
     * Write to Dependent Test Data Json File
     */
    public static synchronized void writeDependantTestData(String testName) {
        // The file is the test name plus .json in D_SESSION_TEST_DATA, and an existing file is
        // overwritten with the in-memory map. Errors become a RuntimeException carrying only the
        // test name.
        String dependantTestDataFilePath = PathManager.D_SESSION_TEST_DATA + File.separator + testName + ".json";
        try {
            new ObjectMapper().writeValue(new File(dependantTestDataFilePath), dependentTestData.get(testName));
        } catch (Exception e) {
            throw new RuntimeException(testName + " Dependent Test Data Write Failed.");
        }
        logger.info(testName + " Dependent Test Data Write Success.");
    }

    /**
     * Read from Dependent Test Data Json File
     */
    public static Map<String, String> readDependantTestData(String testName) {
        String dependantTestDataFilePath = PathManager.D_SESSION_TEST_DATA + File.separator + testName + ".json";
        try {
            // Jackson maps the JSON object into a HashMap, and values keep whatever JSON types the
            // file holds.
            return new ObjectMapper().readValue(new File(dependantTestDataFilePath), HashMap.class);
        } catch (Exception e) {
            throw new RuntimeException(testName + " Dependent Test Data Read Failed.");
        }
    }

    public static synchronized void addDependantGlobalTestData(String fileName, String key, String value) {
        dependentGlobalTestData.computeIfAbsent(fileName, k -> new HashMap<>());
        dependentGlobalTestData.get(fileName).put(key, value);
    }

    public static synchronized Map<String, String> getDependantGlobalTestData(String fileName) {
        return dependentGlobalTestData.get(fileName);
    }

    public static synchronized void writeDependantGlobalTestData(String fileName) {
        // The name is appended directly to D_REPORT, with no separator added.
        String dependantTestDataFilePath = PathManager.D_REPORT + fileName + ".json";
        try {
            File file = new File(dependantTestDataFilePath);
            Map<String, String> existingData;
            // Merges rather than overwrites: file {a:1, b:2} and memory {b:3} give {a:1, b:3},
            // since in-memory entries are put last. If nothing was added for fileName, putAll
            // receives null and the write fails with the RuntimeException below.
            if (file.exists()) {
                existingData = TestDataManager.readDependantGlobalTestData(fileName);
            } else {
                existingData = new HashMap<>();
            }
            existingData.putAll(dependentGlobalTestData.get(fileName));
            new ObjectMapper().writeValue(file, existingData);
        } catch (Exception e) {
            throw new RuntimeException(fileName + " Dependent Global Test Data Write Failed.");
        }
        logger.info(fileName + " Dependent Global Test Data Write Success.");
    }

    public static Map<String, String> readDependantGlobalTestData(String fileName) {
        String dependantTestDataFilePath = PathManager.D_REPORT + fileName + ".json";
        try {
            return new ObjectMapper().readValue(new File(dependantTestDataFilePath), HashMap.class);
        } catch (Exception e) {
            throw new RuntimeException(fileName + " Dependent Global Test Data Read Failed.");
        }
    }
}
