/*
 * Runs the mobile sample suite and checks that its one test passed, that the page was scrolled,
 * and that a screenshot titled Greeted was kept.
 */
package com.dorbevel;

import com.dorbevel.mobile.Mobile;
import com.dorbevel.sample.MobileSample;
import com.dorbevel.web.Browser;

import org.testng.Assert;
import org.testng.TestListenerAdapter;
import org.testng.annotations.Test;

/**
 * Needs the Appium stand-in of stubs/appium at settings.mobile.appium.url.
 */
public class MobileTest {

    @Test
    public void pageIsDrivenOnTheDevice() {
        // The browser driver state is reset before the run, as WebTest and TCRobotTest also do
        // around their own browser use.
        Browser.unInitDriver();
        TestListenerAdapter results = Suites.run(MobileSample.class);
        Assert.assertEquals(results.getPassedTests().size(), 1, String.valueOf(results.getFailedTests()));
        // The value is read through Number, so any numeric type works; it has to be above zero.
        Assert.assertTrue(((Number) MobileSample.scrolledTo).longValue() > 0);
        Assert.assertTrue(Mobile.getTestScreenshotData().containsKey("Greeted"));
    }
}
