/*
 * Base class for TestNG API tests: it supplies each test's data and wraps tests and the suite with
 * setup and reporting steps. The data provider reads the running method's TestDataSource entry,
 * loads one or more maps through TestDataManager and returns one merged map. Before the suite the
 * serial is checked and session folders are made. Before each test Browser.unInitDriver is called,
 * after each test the result is updated, and after the suite the report is finalized.
 */
package com.dorbevel.base;

import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.ReportManager;
import com.dorbevel.manager.SerialManager;
import com.dorbevel.manager.TestDataManager;
import com.dorbevel.web.Browser;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.DataProvider;

/**
 * API Base Test dataProvider and Listeners
 **/
public abstract class APIBaseTest {

    /**
     * Static, so the static data provider can log through it.
     */
    public static ReportManager logger = new ReportManager(APIBaseTest.class);

    /**
     * Here is the data provider annotation method
     *
     * @param method current test method
     * @throws Exception throw on file not found or issue loading the file
     */
    @DataProvider(name = "testDataProvider")
    public static Object[] testDataProvider(Method method) throws Exception {
        // Test details are looked up by the running test method's name.
        Map<String, String> test = TestDataManager.getTestDetails(method.getName());
        logger.info("Test Details :" + test);
        // A null TestDataSource throws NullPointerException at the first contains check below.
        String testDataSource = test.get("TestDataSource");

        List<Map<String, String>> testData = new ArrayList<>();

        // A comma-separated list such as "Login~Admin,Common" loads one map per entry and then
        // merges them into one.
        if (testDataSource.contains(",")) {
            List<Map<String, String>> multiSourceData = new ArrayList<>();
            for (String ref : testDataSource.split(",")) {
                if (ref.contains("~")) {
                    // Only the first two tilde-separated parts are used as the two lookup
                    // arguments; any further parts are ignored.
                    multiSourceData.add(TestDataManager.getTestDataAsMap(ref.split("~")[0], ref.split("~")[1]));
                } else {
                    // An entry without a tilde uses the method name as the second argument, so
                    // "Common" loads getTestDataAsMap("Common", methodName).
                    multiSourceData.add(TestDataManager.getTestDataAsMap(ref, method.getName()));
                }
            }
            // Maps are merged in list order, so on a duplicate key the value from the later source
            // wins.
            Map<String, String> resultData = new HashMap<>();
            for (Map<String, String> data : multiSourceData) {
                resultData.putAll(data);
            }
            // Only the merged case adds TestMethodName; single-source maps hold just what
            // TestDataManager returns.
            resultData.put("TestMethodName", method.getName());
            multiSourceData.clear();
            // The list is reused to hold only the merged map, so every branch ends with exactly
            // one map.
            multiSourceData.add(resultData);
            testData = multiSourceData;
        } else if (testDataSource.contains("~")) {
            testData.add(TestDataManager.getTestDataAsMap(testDataSource.split("~")[0], testDataSource.split("~")[1]));
        } else {
            testData.add(TestDataManager.getTestDataAsMap(testDataSource, method.getName()));
        }

        // Each map in the returned array becomes one run of the test method, so each test runs
        // once here.
        logger.info("Test Data :" + Arrays.toString(testData.toArray()));
        // test data as an array of maps
        return Objects.requireNonNull(testData).toArray(new Object[0]);
    }


    /**
     * Validate the serial and create session folders
     */
    @BeforeSuite(alwaysRun = true)
    public void beforeSuite() throws Exception {
        // If the serial check throws, this method stops before any session folder is created.
        SerialManager.validateSerial();

        // mkdirs also creates missing parent folders and returns false when the folder already
        // exists; that result is ignored, so an existing folder is not an error.
        File directory = new File(PathManager.D_SESSION_DOWNLOADS);
        // create folder
        directory.mkdirs();

        directory = new File(PathManager.D_SESSION_VIDEO);
        // create folder
        directory.mkdirs();

        directory = new File(PathManager.D_SESSION_TEST_DATA);
        // create folder
        directory.mkdirs();
    }

    /**
     * Before actual test starts
     *
     * @param result  test result
     * @param context test context
     */
    @BeforeMethod(alwaysRun = true)
    protected void beforeMethod(ITestResult result, ITestContext context, Object[] objects) throws Exception {
        // With alwaysRun, this runs before each test whatever groups are selected.
        Browser.unInitDriver();

    }

    /**
     * Update the test result
     */
    @AfterMethod(alwaysRun = true)
    public void afterMethod() {
        // With alwaysRun, the result is updated even when an earlier configuration method failed.
        ReportManager.updateTestResult();
    }

    /**
     * Finalize report files
     */
    @AfterSuite(alwaysRun = true)
    public void afterSuite() {
        // Runs once after every test in the suite has finished.
        ReportManager.finalizeTestReport();
    }

}
