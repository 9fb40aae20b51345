/*
 * Registers Android UiAutomator2 capabilities with Mobile once per suite, then the test drives the
 * sample page through Mobile: it types the row's name, greets, checks the greeting and an absent
 * attribute, takes a screenshot, scrolls to the bottom and keeps the page's vertical offset. The
 * offset lands in a static field, so it can be read after the test instance is gone.
 */
package com.dorbevel.sample;

import com.dorbevel.Suites;
import com.dorbevel.base.MobileBaseTest;
import com.dorbevel.mobile.Mobile;

import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.testng.Assert;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Test;

/**
 * Drives the sample page on the device of the Appium server.
 */
public class MobileSample extends MobileBaseTest {

    /**
     * Holds whatever executeScript returned for window.scrollY, left untyped as Object; null until
     * the test reaches its last step.
     */
    public static Object scrolledTo;

    @BeforeSuite(alwaysRun = true)
    @Override
    public void beforeSuite() {
        Suites.sessionFolders();
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability("platformName", "Android");
        capabilities.setCapability("appium:deviceName", "emulator-5554");
        capabilities.setCapability("appium:automationName", "UiAutomator2");
        // The suite hook runs before any test method of the suite, so these capabilities are
        // registered before openUrl is called.
        Mobile.setUserDesiredCapabilities(capabilities);
    }

    @Test
    public void mobileActions(Map<String, String> data) {
        Mobile.openUrl(Suites.pageUrl());
        Mobile.setText(By.id("name"), data.get("Name"));
        Mobile.click(By.id("greet"));
        // Passes only when the row's Name value is "Bob".
        Assert.assertEquals(Mobile.getText(By.id("out")), "Hello Bob");
        // Expects null for an attribute the element does not carry.
        Assert.assertNull(Mobile.getAttributeValue(By.id("out"), "data-none"));
        Mobile.takeScreenshot("Greeted");
        Mobile.scrollToBottom();
        scrolledTo = Mobile.getDriver().executeScript("return window.scrollY");
    }
}
