/*
 * Wraps one shared Appium Android session in static helpers for test steps. initDriver builds the
 * driver from optional user capabilities and the configured server URL, and most other helpers act
 * on that static driver field, so initDriver has to run before them. Element helpers look the
 * element up again through findElement on every call and log each action. Screenshots are shrunk
 * to JPEG, appended as title/Base64 rows to a CSV file in the session folder, and read back into a
 * map by getTestScreenshotData.
 */
package com.dorbevel.mobile;

import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.ReportManager;
import com.dorbevel.manager.TestConfigManager;
import com.opencsv.CSVWriter;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

public class Mobile {

    /**
     * Debug logger shared by every helper here, which also reach it as Mobile.logger.
     */
    public static final ReportManager logger = new ReportManager(Mobile.class);
    public static String reportFileName = "Base64Image.csv";
    /**
     * Built once when the class loads, so assigning reportFileName afterwards does not change the
     * file that screenshots are written to or read from.
     */
    private static final String reportFilePath = PathManager.D_SESSION + File.separator + reportFileName;
    /**
     * The one session that all helpers share; it stays null until initDriver assigns it, and close
     * or quitDriver do not reset it.
     */
    public static AppiumDriver driver = null;
    public static DesiredCapabilities userDesiredCapabilities = null;

    private Mobile() {

    }

    public static void setUserDesiredCapabilities(DesiredCapabilities desiredCapabilities) {
        userDesiredCapabilities = desiredCapabilities;
    }

    /**
     * Starts from an empty capability set and merges in any user-supplied capabilities, so passing
     * none still produces a valid, if empty, request.
     */
    public static void initDriver() {

        DesiredCapabilities desiredCapabilities = new DesiredCapabilities();
        if (userDesiredCapabilities != null) {
            desiredCapabilities.merge(userDesiredCapabilities);
        }

        logger.debug("Mobile Capabilities :" + desiredCapabilities);

        try {
            // A malformed server URL from the test settings is rethrown unchecked. The implicit
            // wait can only be set after this assignment, because setImplicitTimeout goes through
            // driver.
            driver = new AndroidDriver(new URL(TestConfigManager.getTestSettingsMobileAppiumURL()), desiredCapabilities);
            // With a one-second implicit wait, every findElement retries for up to a second before
            // failing. This includes the presence checks further down.
            setImplicitTimeout(1);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

    }

    public static void takeScreenshot() {
        // Uses the session's current title as the CSV key.
        takeScreenshot(driver.getTitle());
    }

    /**
     * Reads the screenshot CSV in the default format, with column 0 as the title and column 1 as
     * the Base64 image. A repeated title keeps only its last image. A missing file or any parse
     * error is rethrown unchecked.
     */
    public static Map<String, String> getTestScreenshotData() {
        Map<String, String> result = new HashMap<>();
        try (Reader reader = new FileReader(reportFilePath);
             CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT)) {
            for (CSVRecord record : csvParser) {
                result.put(record.get(0), record.get(1));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Decodes the image, scales it down to fit a 1920-wide or 1080-high limit while keeping its
     * aspect ratio, and re-encodes it as JPEG Base64. Any failure is rethrown unchecked. This
     * includes bad Base64, and also image data that ImageIO cannot read, where read returns null
     * and getWidth throws.
     */
    public static String compressBase64Image(String base64Image) {
        try {
            // Decode Base64 to byte array
            byte[] decodedImage = Base64.getDecoder().decode(base64Image);

            // Convert byte array to BufferedImage
            ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedImage);
            BufferedImage img = ImageIO.read(inputStream);

            // Desired width and height
            int max_width = 1920;
            int max_height = 1080;

            // Calculate new width and height to maintain aspect ratio
            int width = img.getWidth();
            int height = img.getHeight();

            // A landscape image is only limited by width. 2400x1200 becomes 1920x960 (1200 ×
            // 1920/2400). 2000x1900 becomes 1920x1824, so its height can stay above 1080.
            if (width > height) {
                // Landscape
                if (width > max_width) {
                    height = (int) (height * ((double) max_width / width));
                    width = max_width;
                }
            } else {
                // Portrait or square
                if (height > max_height) {
                    width = (int) (width * ((double) max_height / height));
                    height = max_height;
                }
            }

            // Resize the image
            BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = resizedImage.createGraphics();
            g2d.drawImage(img, 0, 0, width, height, null);
            g2d.dispose();

            // Convert resized BufferedImage back to Base64
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ImageIO.write(resizedImage, "JPEG", outputStream);
            byte[] resizedImageData = outputStream.toByteArray();
            return Base64.getEncoder().encodeToString(resizedImageData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends the screenshot with its title to the session's screenshot CSV. Throws
     * NullPointerException if initDriver has not run.
     */
    public static String takeScreenshot(String title) {

        // The compressed form, not the raw capture, is both stored and returned.
        String base64 = compressBase64Image(Objects.requireNonNull(driver).getScreenshotAs(OutputType.BASE64));
        // The true flag opens the file in append mode, so each call adds one row and earlier rows
        // are kept for the session.
        try (CSVWriter csvWriter = new CSVWriter(new FileWriter(reportFilePath, true))) {
            csvWriter.writeNext(new String[]{title, base64});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return base64;

    }

    /**
     * close only ends the current window, while quitDriver ends the whole session. Both skip
     * silently when initDriver never ran.
     */
    public static void close() {
        if (driver != null) {
            driver.close();
        }
    }

    public static void quitDriver() {
        if (driver != null) {
            driver.quit();
        }
    }

    /**
     * Dereferences driver, so it throws if called before initDriver.
     */
    public static void setImplicitTimeout(int intSeconds) {

        Mobile.logger.debug("Browser Implicit wait set to " + intSeconds + " Seconds.");
        driver.manage().timeouts()
                .implicitlyWait(Duration.ofSeconds(intSeconds));
    }

    /**
     * Only sets a JVM system property, and does not touch the driver.
     */
    public static void setSystemDownloadPath() {
        System.setProperty("file.download.path", PathManager.D_SESSION_DOWNLOADS);
        Mobile.logger.debug("System download path :" + PathManager.D_SESSION_DOWNLOADS);
    }

    public static void deleteAllCookies() {
        Mobile.logger.debug("Clearing WebDriver cookies.");
        driver.manage().deleteAllCookies();
    }

    public static void maximizeBrowser() {
        Mobile.logger.debug("Maximizing browser.");
        driver.manage().window().maximize();
    }

    public static void openUrl(String url) {
        Mobile.logger.debug("Open URL : " + url);
        driver.get(url);
    }

    /**
     * An interrupt cuts the wait short without an error. Because sleep clears the thread's
     * interrupted status when it throws, the caller cannot see that the interrupt happened.
     */
    public static void waitForSeconds(int seconds) {
        try {
            Thread.sleep(Duration.ofSeconds(seconds).toMillis());
        } catch (InterruptedException e) {
            // do nothing!
        }
    }

    /**
     * Like the other wait helpers below, this polls until the condition holds and throws
     * TimeoutException once the given number of seconds has passed.
     */
    public static void waitUntilVisibilityOfElement(By by, int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds))
                .until(ExpectedConditions.visibilityOfElementLocated(by));
    }

    public static void waitUntilPresenceOfElement(By by, int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds))
                .until(ExpectedConditions.presenceOfElementLocated(by));
    }

    public static void waitUntilInvisibilityOfElement(By by, int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds))
                .until(ExpectedConditions.invisibilityOfElementLocated(by));
    }

    public static void waitUntilElementToBeClickable(By by, int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds))
                .until(ExpectedConditions.elementToBeClickable(by));
    }

    public static void waitUntilAlertIsPresent(int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds))
                .until(ExpectedConditions.alertIsPresent());
    }

    /**
     * Throws NoSuchElementException once the implicit wait runs out. Almost every helper below
     * relies on this method, so they fail the same way.
     */
    public static WebElement getWebElement(By by) {
        return driver.findElement(by);
    }

    public static List<WebElement> getWebElements(By by) {
        return driver.findElements(by);
    }

    public static void clearText(By by) {
        Mobile.logger.debug("Clear text :" + by);
        getWebElement(by).clear();
    }

    /**
     * Clears the field, clicks it so it has focus, and then types. Each step locates the element
     * again.
     */
    public static void setText(By by, String value) {
        clearText(by);
        click(by);
        Mobile.logger.debug("Set text :" + value + " " + by);
        getWebElement(by).sendKeys(value);
    }

    /**
     * Has no clear step, so the value is added after whatever text the field already holds.
     */
    public static void appendText(By by, String value) {
        Mobile.logger.debug("Append text :" + value + " " + by);
        getWebElement(by).click();
        getWebElement(by).sendKeys(value);
    }

    public static String getText(By by) {
        // The log shows the raw text, while the caller receives the trimmed text.
        String value = getWebElement(by).getText();
        Mobile.logger.debug("Get text value :" + value + " " + by);
        return value.trim();
    }

    public static void click(By by) {
        Mobile.logger.debug("Click :" + by);
        getWebElement(by).click();
    }

    public static void doubleClick(By by) {
        Mobile.logger.debug("Actions Double Click :" + by);
        Actions actions = new Actions(driver);
        actions.doubleClick(driver.findElement(by)).build().perform();
    }

    public static void rightClick(By by) {
        Mobile.logger.debug("Action Right Click :" + by);
        Actions actions = new Actions(driver);
        actions.contextClick(driver.findElement(by)).build().perform();
    }

    /**
     * Clicks only when the element is not selected, so calling it twice leaves the element checked
     * instead of toggling it back.
     */
    public static void check(By by) {
        if (isElementNotSelected(by)) {
            click(by);
            Mobile.logger.debug("Check / Select :" + by);
        } else {
            Mobile.logger.debug("Checked / Selected already :" + by);
        }

    }

    /**
     * The mirror of check: clicks only when the element is currently selected.
     */
    public static void unCheck(By by) {
        if (isElementSelected(by)) {
            click(by);
            Mobile.logger.debug("UnCheck / UnSelect :" + by);
        } else {
            Mobile.logger.debug("UnChecked / UnSelected already :" + by);
        }

    }

    public static void moveToElement(By by) {
        Mobile.logger.debug("Move to element :" + by);
        Actions actions = new Actions(driver);
        // Adds a one-second pause after the move, so any hover effects have time to appear before
        // perform returns.
        actions.moveToElement(getWebElement(by)).pause(1000);
        actions.build().perform();
    }

    public static void selectDropdownByVisibleText(By by, String value) {
        Mobile.logger.debug("Select dropdown by visible text :" + value + " " + by);
        // Select only accepts a <select> element, so this and the dropdown helpers below throw for
        // any other tag.
        Select listObject = new Select(getWebElement(by));
        listObject.selectByVisibleText(value);
    }

    public static void selectDropdownByValue(By by, String value) {
        Mobile.logger.debug("Select dropdown by value :" + value + " " + by);
        Select listObject = new Select(getWebElement(by));
        listObject.selectByValue(value);
    }

    public static void selectDropdownByIndex(By by, int index) {
        Mobile.logger.debug("Select dropdown by index :" + index + " " + by);
        Select listObject = new Select(getWebElement(by));
        listObject.selectByIndex(index);
    }

    public static boolean isMultipleSelectDropdown(By by) {
        Select select = new Select(getWebElement(by));
        return select.isMultiple();
    }

    /**
     * Selenium's deselectAll throws for a single-select dropdown, so check
     * isMultipleSelectDropdown first.
     */
    public static void DeSelectAllDropdown(By by) {
        Mobile.logger.debug("DeSelect all dropdown values by " + by);
        Select select = new Select(getWebElement(by));
        select.deselectAll();
    }

    public static String getDropdownFirstSelectedOption(By by) {
        Select listObject = new Select(getWebElement(by));
        String value = listObject.getFirstSelectedOption().getText();
        Mobile.logger.debug("Get Dropdown Selected Value : " + value);
        return value.trim();
    }

    public static List<String> getDropdownAllSelectedValue(By by) {
        List<String> options = new ArrayList<>();
        List<WebElement> elements = new Select(getWebElement(by)).getAllSelectedOptions();
        for (WebElement element : elements) {
            options.add(element.getText().trim());
        }

        Mobile.logger.debug("Get Dropdown all Selected Options : " + options.toString());
        return options;
    }

    public static List<String> getDropdownOptions(By by) {
        List<String> options = new ArrayList<>();
        List<WebElement> elements = new Select(getWebElement(by)).getOptions();
        for (WebElement element : elements) {
            options.add(element.getText().trim());
        }

        Mobile.logger.debug("Get Dropdown all Options : " + options.toString());
        return options;
    }

    public static String getAttributeValue(By by, String attributeName) {
        String value = getWebElement(by).getAttribute(attributeName);
        Mobile.logger.debug("Get attribute value :" + value + " " + by);
        // getAttribute can return null for an absent attribute, and so does this method.
        return value == null ? null : value.trim();
    }

    public static String getPageTitle() {
        return driver.getTitle();
    }

    /**
     * Adds a comma before each header and not after it. Headers A and B give ",A,B", and the final
     * trim keeps the leading comma.
     */
    public static String getTableHeaderValue(By by) {
        StringBuilder headerValue = new StringBuilder();
        List<WebElement> tableHeaders = getWebElement(by).findElements(By.tagName("th"));
        for (WebElement elmTableHeader : tableHeaders) {
            headerValue.append(",").append(elmTableHeader.getText().trim());
        }

        Mobile.logger.debug("Get table Headers :" + headerValue);
        return headerValue.toString().trim();
    }

    public static void selectAllCtrlA(By by) {
        Mobile.logger.debug("Select all CTRL + A ");
        // Sends the chord to the element, so the element must accept keyboard input.
        getWebElement(by).sendKeys(Keys.chord(Keys.CONTROL, "a"));
    }

    // JS METHODS

    public static void executeJSClick(By by) {
        // Assigning works because AppiumDriver implements JavascriptExecutor. These script helpers
        // only have an effect in a web context of the session.
        JavascriptExecutor executor = driver;
        executor.executeScript("arguments[0].click();", getWebElement(by));
    }

    public static void executeJSSetFocus(By by) {
        JavascriptExecutor executor = driver;
        executor.executeScript("arguments[0].focus();", getWebElement(by));
    }

    public static void executeJSScrollIntoView(By by) {
        JavascriptExecutor executor = driver;
        executor.executeScript("arguments[0].scrollIntoView();", getWebElement(by));
    }

    public static void executeJSScrollDown(int height) {
        JavascriptExecutor executor = driver;
        // The height is spliced into the script text, so a negative value scrolls up, e.g. -300
        // gives window.scrollBy(0,-300).
        executor.executeScript("window.scrollBy(0," + height + ")");
    }

    public static void executeJSOpenNewTab() {
        JavascriptExecutor executor = driver;
        executor.executeScript("window.open()");
    }

    // Window Switching
    public static String getCurrentWindowHandle() {
        String handle = driver.getWindowHandle();
        Mobile.logger.debug("Current Window handle : " + handle);
        return handle;
    }

    public static Set<String> getAllCurrentWindowHandle() {
        Set<String> handles = driver.getWindowHandles();
        Mobile.logger.debug("Current Window handle : " + handles.toString());
        return handles;
    }

    /**
     * The handle should come from getCurrentWindowHandle or getAllCurrentWindowHandle.
     */
    public static void switchToWindow(String handle) {
        Mobile.logger.debug("Switch to Window handle : " + handle);
        Mobile.driver.switchTo().window(handle);
    }

    public static void switchToDefault() {
        Mobile.logger.debug("Switch to Default Window ");
        Mobile.driver.switchTo().defaultContent();
    }

    // Verification
    public static boolean isElementPresent(By by) {
        // The only check that returns false for a missing element, catching just
        // NoSuchElementException. Each call can take up to the one-second implicit wait before it
        // answers false.
        try {
            getWebElement(by);
            return true;
        } catch (NoSuchElementException nse) {
            return false;
        }
    }

    public static boolean isElementNotPresent(By by) {
        try {
            getWebElement(by);
            return false;
        } catch (NoSuchElementException nse) {
            return true;
        }
    }

    /**
     * Unlike isElementPresent, this and the checks below throw when the element is missing, so
     * call isElementPresent first when absence is possible.
     */
    public static boolean isElementDisplayed(By by) {
        return getWebElement(by).isDisplayed();
    }

    public static boolean isElementNotDisplayed(By by) {
        return !getWebElement(by).isDisplayed();
    }

    public static boolean isElementEnabled(By by) {
        return getWebElement(by).isEnabled();
    }

    public static boolean isElementDisabled(By by) {
        return !getWebElement(by).isEnabled();
    }

    public static boolean isElementSelected(By by) {
        return getWebElement(by).isSelected();
    }

    public static boolean isElementNotSelected(By by) {
        return !getWebElement(by).isSelected();
    }

    public static void scrollToBottom() {
        // A null driver also fails this test and takes the skip branch.
        if (driver instanceof AndroidDriver) {
            try {
                logger.debug("Scrolling to bottom using UiScrollable...");

                // The UiAutomator selector scrolls the first scrollable container to its end, with
                // at most 10 swipes. The findElement call is only there to run that scroll.
                driver.findElement(
                        new AppiumBy.ByAndroidUIAutomator("new UiScrollable(new UiSelector().scrollable(true)).scrollToEnd(10)")
                );

                logger.debug("Scroll to bottom completed.");
            } catch (Exception e) {
                logger.debug("Scroll to bottom failed: " + e.getMessage());

            }
        } else {
            logger.debug("ScrollToBottom skipped: driver is not an AndroidDriver instance.");
        }
    }

    /**
     * Returns the shared field as it is, which is null before initDriver.
     */
    public static AppiumDriver getDriver() {
		return driver;
	}

	public static DesiredCapabilities getUserDesiredCapabilities() {
		return userDesiredCapabilities;
	}


}
