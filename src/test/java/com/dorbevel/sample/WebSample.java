/*
 * Drives the sample page through Browser. It fills and checks the form, scrolls, screenshots, then
 * opens a second window, reads its title and returns to the first. The second test asserts that an
 * element with the id "missing" is present, failing with the given message when isElementPresent
 * returns false.
 */
package com.dorbevel.sample;

import com.dorbevel.Suites;
import com.dorbevel.base.WebBaseTest;
import com.dorbevel.web.Browser;

import java.util.Map;

import org.openqa.selenium.By;
import org.testng.Assert;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Test;

/**
 * Drives the sample page in Chromium.
 */
public class WebSample extends WebBaseTest {

    /**
     * Set only inside the loop when a handle other than the main one turns up; stays null when no
     * second window appears.
     */
    public static String secondWindowTitle;

    @BeforeSuite(alwaysRun = true)
    @Override
    public void beforeSuite() {
        Suites.sessionFolders();
    }

    @Test
    public void webActions(Map<String, String> data) {
        logger.info("Step 01 : Open the page");
        Browser.openUrl(Suites.pageUrl());
        logger.info("Step 02 : Greet " + data.get("Name"));
        Browser.setText(By.id("name"), data.get("Name"));
        Browser.click(By.id("greet"));
        // Passes only when the row's Name value is "Bob".
        Assert.assertEquals(Browser.getText(By.id("out")), "Hello Bob");
        Assert.assertNull(Browser.getAttributeValue(By.id("out"), "data-none"));
        Browser.selectDropdownByVisibleText(By.id("color"), "Green");
        // Reads the dropdown back so the check covers what the page selected, not just what was
        // sent.
        Assert.assertEquals(Browser.getDropdownFirstSelectedOption(By.id("color")), "Green");
        Browser.check(By.id("agree"));
        Assert.assertTrue(Browser.isElementSelected(By.id("agree")));
        Browser.executeJSScroll(500);
        Browser.takeScreenshot("Form filled");
        // Saved before clicking "open" so the new window can be told apart from this one and
        // switched back to.
        String main = Browser.getCurrentWindowHandle();
        Browser.click(By.id("open"));
        // Visits every handle other than the main one. With more than one extra window, the title
        // of the last one visited is the one kept.
        for (String handle : Browser.getAllCurrentWindowHandle()) {
            if (!handle.equals(main)) {
                Browser.switchToWindow(handle);
                secondWindowTitle = Browser.getPageTitle();
            }
        }
        // Switches back so any later Browser call acts on the first window rather than the one
        // last visited.
        Browser.switchToWindow(main);
    }

    @Test
    public void webFailure(Map<String, String> data) {
        Browser.openUrl(Suites.pageUrl());
        Assert.assertTrue(Browser.isElementPresent(By.id("missing")), "No such element on the page");
    }
}
