/*
 * Opens the sample page in Chrome, focuses the name input, pastes text through TCRobot and presses
 * Tab. It then checks the input's value and that focus moved to the next element.
 */
package com.dorbevel;

import com.dorbevel.utility.TCRobot;
import com.dorbevel.web.Browser;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.testng.Assert;
import org.testng.annotations.Test;

public class TCRobotTest {

    @Test
    public void textIsPastedIntoTheFocusedInputAndTabMovesOn() throws Exception {
        Browser.initDriver("chrome");
        try {
            Browser.openUrl(Suites.pageUrl());
            // Clicking first gives the name input focus, since the robot acts on whatever has
            // focus.
            Browser.click(By.id("name"));
            TCRobot robot = new TCRobot();
            robot.setText("pasted text");
            robot.pressTab();
            Assert.assertEquals(Browser.getAttributeValue(By.id("name"), "value"), "pasted text");
            Assert.assertEquals(((JavascriptExecutor) Browser.getDriver()).executeScript("return document.activeElement.id"), "next");
        } finally {
            // The driver is quit and cleared in finally, so a failure does not leave a browser
            // open.
            Browser.quitDriver();
            Browser.unInitDriver();
        }
    }
}
