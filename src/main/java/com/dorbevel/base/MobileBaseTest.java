package com.dorbevel.base;

import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.ReportManager;
import com.dorbevel.manager.SerialManager;
import com.dorbevel.manager.TestDataManager;
import com.dorbevel.mobile.Mobile;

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
 * base test for all test scripts(Mobile)
 **/

public abstract class MobileBaseTest {

    public static ReportManager logger = new ReportManager(MobileBaseTest.class);

    /**
     * Here is the data provider annotation method
     *
     * @param method current test method
     * @throws Exception throw on file not found or issue loading the file
     */
    @DataProvider(name = "testDataProvider")
    public static Object[] testDataProvider(Method method) throws Exception {
        // Test row is found by method name; TestDataSource there selects the data rows.
        Map<String, String> test = TestDataManager.getTestDetails(method.getName());
        logger.info("Test Details :" + test);
        String testDataSource = test.get("TestDataSource");
        List<Map<String, String>> testData = new ArrayList<>();

        // Comma-separated sources are merged; each "sheet~ref" names a row, a bare sheet name uses
        // the method name as the row reference.
        if (testDataSource.contains(",")) {
            List<Map<String, String>> multiSourceData = new ArrayList<>();
            // for multiple sources
            for (String ref : testDataSource.split(",")) {
                if (ref.contains("~")) {
                    multiSourceData.add(TestDataManager.getTestDataAsMap(ref.split("~")[0], ref.split("~")[1]));
                } else {
                    multiSourceData.add(TestDataManager.getTestDataAsMap(ref, method.getName()));
                }
            }

            Map<String, String> resultData = new HashMap<>();
            for (Map<String, String> data : multiSourceData) {
                // Keys from later sources replace earlier ones with the same name.
                resultData.putAll(data);
            }
            // TestMethodName is set only in this multi-source case.
            resultData.put("TestMethodName", method.getName());
            multiSourceData.clear();
            multiSourceData.add(resultData);
            // The list always holds one merged map, so the test runs once.
            testData = multiSourceData;
        } else if (testDataSource.contains("~")) {
            // for single source
            testData.add(TestDataManager.getTestDataAsMap(testDataSource.split("~")[0], testDataSource.split("~")[1]));
        } else {
            // by default
            testData.add(TestDataManager.getTestDataAsMap(testDataSource, method.getName()));
        }

        logger.info("Test Data :" + Arrays.toString(testData.toArray()));
        return Objects.requireNonNull(testData).toArray(new Object[0]);
    }


    /**
     * Validate the serial and create session folders
     */
    @BeforeSuite(alwaysRun = true)
    public void beforeSuite() throws Exception {
        // Serial check comes first; if it throws, no session folders are created.
        SerialManager.validateSerial();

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
        // A fresh app driver per test method, matched by the quit in afterMethod.
        Mobile.initDriver();
    }

    /**
     * Quit the application instance and update the test result
     */
    @AfterMethod(alwaysRun = true)
    public void afterMethod() {
        // Quit comes before the result update, and alwaysRun makes it run after failures too.
        Mobile.quitDriver();
        ReportManager.updateTestResult();
    }

    /**
     * Finalize report files
     */
    @AfterSuite(alwaysRun = true)
    public void afterSuite() {
        ReportManager.finalizeTestReport();
    }


}
