/*
 * Gives the reports four outcomes. One test passes and logs steps. One fails through an assertion.
 * One is skipped by throwing SkipException. One returns normally but rewrites its own result to
 * skipped.
 */
package com.dorbevel.sample;

import com.dorbevel.Suites;
import com.dorbevel.base.APIBaseTest;

import java.util.Map;

import org.testng.Assert;
import org.testng.ITestResult;
import org.testng.Reporter;
import org.testng.SkipException;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Test;

/**
 * One passing, one failing and one skipped test for the reports.
 */
public class ReportSample extends APIBaseTest {

    @BeforeSuite(alwaysRun = true)
    @Override
    public void beforeSuite() {
        Suites.sessionFolders();
    }

    @Test
    public void passes(Map<String, String> data) {
        // The three step lines differ in their colons: a " : " separator, no colon at all, and a
        // second colon inside "10:30" after the separator.
        logger.info("Step 01 : Check the name " + data.get("Name"));
        logger.info("Step 02 with no colon");
        logger.info("Step 03 : Starts at 10:30");
    }

    @Test
    public void fails(Map<String, String> data) {
        Assert.fail("Fails on purpose");
    }

    @Test
    public void skips(Map<String, String> data) {
        throw new SkipException("Skipped on purpose");
    }

    @Test
    public void skipsItself(Map<String, String> data) {
        // No exception is thrown here. The status is changed on the result object TestNG holds for
        // the running method.
        Reporter.getCurrentTestResult().setStatus(ITestResult.SKIP);
    }
}
