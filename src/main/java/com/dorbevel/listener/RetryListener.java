/*
 * Tells TestNG to rerun a failed test while fewer than the configured limit minus one retries have
 * been used, so a limit of 3 gives two reruns.
 */
package com.dorbevel.listener;

import com.dorbevel.manager.TestConfigManager;

import org.testng.IRetryAnalyzer;
import org.testng.ITestResult;

public class RetryListener implements IRetryAnalyzer {

    int counter = 0;
    int retryLimit = TestConfigManager.getTestSettingsRetryLimit() - 1;

    public boolean retry(ITestResult result) {
        if (counter < retryLimit) {
            counter++;
            return true;
        }

        return false;
    }
}
