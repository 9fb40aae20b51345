/*
 * Base class for TestNG browser tests: a data provider builds each test's data map, and
 * configuration methods bracket the suite and every test. The test's TestDataSource entry names
 * one or more sources; each is loaded through TestDataManager and, if there are several, all are
 * merged into one map. A driver is started for the configured browser before each test. After the
 * test it is quit and the result is updated. The suite begins with a serial check and session
 * folders and ends with report finalization.
 */
package com.dorbevel.base;

import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.ReportManager;
import com.dorbevel.manager.SerialManager;
import com.dorbevel.manager.TestConfigManager;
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
 * base test for all test scripts
 **/

public abstract class WebBaseTest {

    /**
     * Static, because the data provider that logs through it is static.
     */
    public static ReportManager logger = new ReportManager(WebBaseTest.class);

    /**
     * Here is the data provider annotation method
     *
     * @param method current test method
     * @throws Exception throw on file not found or issue loading the file
     */
    @DataProvider(name = "testDataProvider")
    public static Object[] testDataProvider(Method method) throws Exception {
        Map<String, String> test = TestDataManager.getTestDetails(method.getName());
        logger.info("Test Details :" +test);
        // Holds either a single source or a comma-separated list, where each entry is a name or
        // two values joined by a tilde.
        String testDataSource = test.get("TestDataSource");
        List<Map<String, String>> testData = new ArrayList<>();

        // For example, "Users~Admin,Common" loads getTestDataAsMap("Users", "Admin") and
        // getTestDataAsMap("Common", methodName).
        if (testDataSource.contains(",")) {
            List<Map<String, String>> multiSourceData = new ArrayList<>();
            // for multiple sources
            for (String ref : testDataSource.split(",")) {
                if (ref.contains("~")) {
                    multiSourceData.add(TestDataManager.getTestDataAsMap(ref.split("~")[0], ref.split("~")[1]));
                } else {
                        // Without a tilde, the method name is the second lookup argument.
                        multiSourceData.add(TestDataManager.getTestDataAsMap(ref, method.getName()));
                }
            }

            Map<String, String> resultData = new HashMap<>();
            for (Map<String, String> data: multiSourceData) {
                // Later sources overwrite earlier ones on duplicate keys.
                resultData.putAll(data);
            }
            // Only the merged map gets TestMethodName.
            resultData.put("TestMethodName",method.getName());
            multiSourceData.clear();
            multiSourceData.add(resultData);
            // Every branch returns exactly one map, so the test runs once.
            testData = multiSourceData;
        } else if (testDataSource.contains("~")) {
            // for single source
            testData.add(TestDataManager.getTestDataAsMap(testDataSource.split("~")[0], testDataSource.split("~")[1]));
        } else {
            // by default
            testData.add(TestDataManager.getTestDataAsMap(testDataSource, method.getName()));
        }

        logger.info("Test Data :"+Arrays.toString(testData.toArray()));
        // Each array element becomes one invocation of the test method.
        return Objects.requireNonNull(testData).toArray(new Object[0]);
    }


    /**
     * Validate the serial and create session folders
     */
    @BeforeSuite(alwaysRun = true)
    public void beforeSuite() throws Exception {
        // A thrown exception ends this method before any session folder is created.
        SerialManager.validateSerial();

        // Calling mkdirs on a folder that already exists just returns false, and that return value
        // is ignored.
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
    protected void beforeMethod(ITestResult result, ITestContext context, Object[] objects) {
        // Reads the browser setting before every test and passes it to Browser.initDriver.
        Browser.initDriver(TestConfigManager.getTestSettingsWebBrowser());
    }

    /**
     * Quit the browser instance and update the test result
     */
    @AfterMethod(alwaysRun = true)
    public void afterMethod() {
        // With alwaysRun this also runs after failed tests; the driver is quit before the result
        // is updated.
        Browser.quitDriver();
        ReportManager.updateTestResult();
    }

    /**
     * Finalize report files
     */
    @AfterSuite(alwaysRun = true)
    public void afterSuite() {
        // Runs once after all tests in the suite.
        ReportManager.finalizeTestReport();
    }


}
