/*
 * Reads TestConfig.properties from the working directory's test resources directly and checks that
 * TestConfigManager returns the same values. The retry limit is compared as an int, and offline
 * mode must be true.
 */
package com.dorbevel;

import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.TestConfigManager;

import java.io.FileInputStream;
import java.nio.file.Paths;
import java.util.Properties;

import org.testng.Assert;
import org.testng.annotations.Test;

public class TestConfigManagerTest {

    @Test
    public void settingsComeFromTestConfigOfTheWorkingDirectory() throws Exception {
        Assert.assertEquals(PathManager.F_TEST_CONFIG,
                Paths.get(System.getProperty("user.dir"), "src", "test", "resources", "TestConfig.properties").toString());
        Properties file = new Properties();
        try (FileInputStream in = new FileInputStream(PathManager.F_TEST_CONFIG)) {
            file.load(in);
        }
        // The file stores text, so the value is parsed before it is compared with the int getter.
        Assert.assertEquals(TestConfigManager.getTestSettingsRetryLimit(), Integer.parseInt(file.getProperty("settings.test.retry.limit")));
        Assert.assertEquals(TestConfigManager.isTestSettingsExtendReportOffline(), true);
        Assert.assertEquals(TestConfigManager.getTestSettingsMobileAppiumURL(), file.getProperty("settings.mobile.appium.url"));
    }
}
