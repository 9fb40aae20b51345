/*
 * Static wrapper around one shared Selenium WebDriver held in the driver field. initDriver builds
 * a Chrome driver and must run before every other helper, which all act on that field;
 * setUserDesiredCapabilities must come before initDriver to have any effect. Element helpers find
 * their target by By through getWebElement, log through logger, then act, and waits wrap
 * WebDriverWait. Screenshots are shrunk, JPEG-encoded and appended as title/base64 rows to a CSV
 * in the session folder, which getTestScreenshotData reads back into a map.
 */
package com.dorbevel.web;

import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.ReportManager;
import com.dorbevel.manager.TestConfigManager;
import com.opencsv.CSVWriter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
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
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

// Browser.driver.[method] is not allowed, use Browser.[method] instead
// Avoid using Actions, JavaScriptExecution & NativeEvents [Robot].
public class Browser {
    public final static ReportManager logger = new ReportManager(Browser.class);

    /**
     * reportFilePath is built from this once, when the class loads, so assigning a new name later
     * does not change where screenshots are written.
     */
    public static String reportFileName = "Base64Image.csv";
    private final static String reportFilePath = PathManager.D_SESSION + File.separator + reportFileName;
    /**
     * Shared by every helper; stays null until initDriver runs.
     */
    public static WebDriver driver = null;
    /**
     * Read only by initDriver, so a change applies only to the next driver created.
     */
    public static DesiredCapabilities userDesiredCapabilities = null;

    // DO NOT Allow creating new instance
    private Browser() {
    }

    //DesiredCapabilities will merge with DesiredCapabilities that using to initialize web driver.
    public static void setUserDesiredCapabilities(DesiredCapabilities desiredCapabilities) {
        userDesiredCapabilities = desiredCapabilities;
    }

    /**
     * Builds the Chrome profile prefs passed as the "prefs" experimental option. Downloads go to
     * the session downloads folder without a prompt, and the password manager is off.
     */
    private static HashMap<String, Object> getChromePrefs() {
        HashMap<String, Object> prefs = new HashMap<>();
        prefs.put("download.prompt_for_download", false);
        prefs.put("download.default_directory", PathManager.D_SESSION_DOWNLOADS);
        prefs.put("savefile.default_directory", PathManager.D_SESSION_DOWNLOADS);
        prefs.put("download.directory_upgrade", true);
        prefs.put("download.extensions_to_open", "pdf");
        prefs.put("safebrowsing.enabled", true);
        prefs.put("credentials_enable_service", false);
        prefs.put("profile.password_manager_enabled", false);
        return prefs;
    }

    // User capabilities will override existing desired capabilities configured here
    public static void initDriver(String browser) {
        // Runs before the browser check, so the system property is set even when the browser turns
        // out to be unsupported.
        setSystemDownloadPath();

        // Starts from empty capabilities and adds the user's set only when one was given; these
        // are merged into ChromeOptions before the fixed arguments are added.
        DesiredCapabilities desiredCapabilities = new DesiredCapabilities();
        if (userDesiredCapabilities != null) {
            logger.debug("Merging user Capabilities : " + Browser.userDesiredCapabilities);
            desiredCapabilities.merge(Browser.userDesiredCapabilities);
        }

        logger.debug("Browser : " + browser + ", Capabilities : " + desiredCapabilities);

        // Only "chrome", in any letter case, is accepted; any other value reaches the exception
        // below.
        if (browser.equalsIgnoreCase("chrome")) {

            // When the download-latest setting is off, the local driver path from config is set as
            // a system property. Otherwise no path is set here.
            if (!TestConfigManager.isTestSettingsBrowserDownloadLatest()) {
                logger.debug("Browser : " + browser + ", Using local driver from : " + TestConfigManager.getTestSettingsBrowserChromeDriverPath());
                System.setProperty("webdriver.chrome.driver", TestConfigManager.getTestSettingsBrowserChromeDriverPath());
            }

            ChromeOptions options = new ChromeOptions();
            options.merge(desiredCapabilities);
            options.addArguments("incognito");
            options.addArguments("--kiosk");
            options.addArguments("--kiosk-printing");
            options.addArguments("--safebrowsing-disable-download-protection");
            options.addArguments("--safebrowsing-disable-extension-blacklist");
            options.addArguments("--disable-dev-shm-usage");
            options.addArguments("--no-sandbox");
            options.addArguments("--remote-allow-origins=*");

            // Disable downloads dialog
            options.setExperimentalOption("prefs", getChromePrefs());
            // Replaces the shared field; a driver created earlier is not quit here.
            driver = new ChromeDriver(options);

            // A 1-second implicit wait applies to every later findElement, so a lookup of a
            // missing element waits up to 1 s before failing.
            setImplicitTimeout(1);
            maximizeBrowser();
        } else {
            throw new RuntimeException(browser + " Not Supported.");
        }
    }

    /**
     * Only drops the reference; the browser keeps running unless quitDriver was called first.
     */
    public static void unInitDriver() {
        driver = null;
    }

    public static void takeScreenshot() {
        // Uses the current page title as the CSV key.
        takeScreenshot(driver.getTitle());
    }

    /**
     * Reads every row of the screenshot CSV: column 0 is the title and column 1 is the base64
     * image. A repeated title keeps only its last row, because later puts overwrite. A missing
     * file or other read error becomes a RuntimeException.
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
     * Decodes the image and scales it to fit the configured "WxH" resolution while keeping its
     * aspect ratio. It then returns it re-encoded as base64 JPEG.
     */
    public static String compressBase64Image(String base64Image) {
        try {
            // Decode base64 image to byte array
            byte[] decodedImage = Base64.getDecoder().decode(base64Image);

            // Create input stream from byte array
            ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedImage);

            // Read image from input stream
            BufferedImage img = ImageIO.read(inputStream);

            // Resize image
            String resolution = TestConfigManager.getTestSettingsExtendReportStepScreenshotResolution();
            // Expects a value like "800x600"; a value without "x" fails at parts[1] and is wrapped
            // below.
            String[] parts = resolution.split("x");
            int max_width = Integer.parseInt(parts[0]);
            int max_height = Integer.parseInt(parts[1]);
            int width = img.getWidth();
            int height = img.getHeight();
            // Landscape images are checked against max width only, square and portrait ones
            // against max height only. With 800x600, a 1920x1080 image becomes 800x450
            // (1080*800/1920), and a 500x1000 image becomes 300x600. Smaller images keep their
            // size.
            if (width > height) {
                if (width > max_width) {
                    height = (int) (height * ((double) max_width / width));
                    width = max_width;
                }
            } else {
                if (height > max_height) {
                    width = (int) (width * ((double) max_height / height));
                    height = max_height;
                }
            }

            // Create a new image with the desired size
            BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

            // Draws the source scaled into the new RGB canvas; the RGB type has no alpha channel,
            // which suits the JPEG output.
            Graphics2D g2d = resizedImage.createGraphics();
            g2d.drawImage(img, 0, 0, width, height, null);
            g2d.dispose();

            // Convert resized image to byte array
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Always JPEG, whatever format the screenshot arrived in.
            ImageIO.write(resizedImage, "JPEG", outputStream);
            byte[] resizedImageData = outputStream.toByteArray();

            // Convert resized image data to base64 string
            return Base64.getEncoder().encodeToString(resizedImageData);
        } catch (Exception e) {
            // Decode, read or write failures all surface as RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * The screenshot is taken from the current driver, which must not be null, and appended with
     * its title to the session's screenshot CSV.
     */
    public static String takeScreenshot(String title) {
        // The compressed base64 is both written to the CSV and returned.
        String base64 = compressBase64Image(((TakesScreenshot) Objects.requireNonNull(driver)).getScreenshotAs(OutputType.BASE64));
        // Append mode adds one row per call and creates the file when absent.
        try (CSVWriter csvWriter = new CSVWriter(new FileWriter(reportFilePath, true))) {
            csvWriter.writeNext(new String[]{title, base64});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return base64;
    }

    /**
     * Closes only the current window. Both close and quitDriver do nothing when driver is null,
     * and neither clears the field.
     */
    public static void close() {
        if (driver != null) {
            driver.close();
        }
    }

    /**
     * Ends the whole browser session; pair with unInitDriver to drop the reference.
     */
    public static void quitDriver() {
        if (driver != null) {
            driver.quit();
        }
    }

    /**
     * Applies to all later findElement calls, including the presence checks below.
     */
    public static void setImplicitTimeout(int intSeconds) {
        logger.debug("Browser Implicit wait set to " + intSeconds + " Seconds.");
        driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(intSeconds));
    }

    public static void setSystemDownloadPath() {
        // Points the system property at the same folder the Chrome prefs use for downloads.
        System.setProperty("file.download.path", PathManager.D_SESSION_DOWNLOADS);
        logger.debug("System download path :" + PathManager.D_SESSION_DOWNLOADS);
    }

    public static void deleteAllCookies() {
        logger.debug("Clearing WebDriver cookies.");
        driver.manage().deleteAllCookies();
    }

    public static void maximizeBrowser() {
        logger.debug("Maximizing browser.");
        driver.manage().window().maximize();
    }

    public static void openUrl(String url) {
        logger.debug("Open URL : " + url);
        driver.get(url);
    }

    public static void waitForSeconds(int seconds) {
        try {
            // Blocks the calling thread for the whole period; an interrupt only ends the wait
            // early.
            Thread.sleep(Duration.ofSeconds(seconds).toMillis());
        } catch (InterruptedException e) {
            // Do not throw InterruptedException; if exception occur, ignore the rest since wait seconds happen with step error.
        }
    }

    /**
     * These wait helpers throw Selenium's TimeoutException when the condition is not met within
     * the given seconds.
     */
    public static void waitUntilVisibilityOfElement(By by, int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds)).until(ExpectedConditions.visibilityOfElementLocated(by));
    }

    public static void waitUntilPresenceOfElement(By by, int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds)).until(ExpectedConditions.presenceOfElementLocated(by));
    }

    public static void waitUntilInvisibilityOfElement(By by, int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds)).until(ExpectedConditions.invisibilityOfElementLocated(by));
    }

    public static void waitUntilElementToBeClickable(By by, int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds)).until(ExpectedConditions.elementToBeClickable(by));
    }

    public static void waitUntilAlertIsPresent(int seconds) {
        new WebDriverWait(driver, Duration.ofSeconds(seconds)).until(ExpectedConditions.alertIsPresent());
    }

    public static WebElement getWebElement(By by) {
        // Throws NoSuchElementException once the implicit wait runs out, so every helper built on
        // it fails the same way for a missing element.
        return driver.findElement(by);
    }

    public static List<WebElement> getWebElements(By by) {
        return driver.findElements(by);
    }

    public static void clearText(By by) {
        logger.debug("Clear text :" + by);
        getWebElement(by).clear();
    }

    /**
     * Clears first, then clicks to focus, then types. The element is looked up again for each
     * step.
     */
    public static void setText(By by, String value) {
        clearText(by);
        click(by);
        logger.debug("Set text :" + value + " " + by);
        getWebElement(by).sendKeys(value);
    }

    /**
     * No clear, so the value is added to the field's existing content.
     */
    public static void appendText(By by, String value) {
        logger.debug("Append text :" + value + " " + by);
        getWebElement(by).click();
        getWebElement(by).sendKeys(value);
    }

    public static String getText(By by) {
        // Logged untrimmed but returned trimmed.
        String value = getWebElement(by).getText();
        logger.debug("Get text value :" + value + " " + by);
        return value.trim();
    }

    public static void click(By by) {
        logger.debug("Click :" + by);
        getWebElement(by).click();
    }

    // Note : do not use Double Click to avoid any double selection behaviour as dropdown,[drop option],[open page in new tab]
    public static void doubleClick(By by) {
        logger.debug("Actions Double Click :" + by);
        Actions actions = new Actions(driver);
        actions.doubleClick(driver.findElement(by)).build().perform();
    }

    public static void rightClick(By by) {
        logger.debug("Action Right Click :" + by);
        Actions actions = new Actions(driver);
        actions.contextClick(driver.findElement(by)).build().perform();
    }

    /**
     * Clicks only when the element is not already selected, so repeated calls leave it checked;
     * unCheck mirrors this.
     */
    public static void check(By by) {
        if (isElementNotSelected(by)) {
            click(by);
            logger.debug("Check / Select :" + by);
        } else {
            logger.debug("Checked / Selected already :" + by);
        }
    }

    public static void unCheck(By by) {
        if (isElementSelected(by)) {
            click(by);
            logger.debug("UnCheck / UnSelect :" + by);
        } else {
            logger.debug("UnChecked / UnSelected already :" + by);
        }
    }

    public static void moveToElement(By by) {
        logger.debug("Move to element :" + by);
        Actions actions = new Actions(driver);
        // The 1-second pause is part of the action chain, so it runs after the hover when perform
        // is called.
        actions.moveToElement(getWebElement(by)).pause(1000);
        actions.build().perform();
    }

    public static void dragAndDrop(By sourceBy, By destinationBy) {
        logger.debug("Drag & Drop from : " + sourceBy.toString() + "\nto : " + destinationBy.toString());
        Actions actions = new Actions(driver);
        actions.dragAndDrop(getWebElement(sourceBy), getWebElement(destinationBy)).build().perform();
    }

    public static void selectDropdownByVisibleText(By by, String value) {
        logger.debug("Select dropdown by visible text :" + value + " " + by);
        // Select requires a select element; the dropdown helpers fail on any other tag.
        Select listObject = new Select(getWebElement(by));
        listObject.selectByVisibleText(value);
    }

    public static void selectDropdownByValue(By by, String value) {
        logger.debug("Select dropdown by value :" + value + " " + by);
        Select listObject = new Select(getWebElement(by));
        listObject.selectByValue(value);
    }

    public static void selectDropdownByIndex(By by, int index) {
        logger.debug("Select dropdown by index :" + index + " " + by);
        Select listObject = new Select(getWebElement(by));
        listObject.selectByIndex(index);
    }

    public static boolean isMultipleSelectDropdown(By by) {
        Select select = new Select(getWebElement(by));
        return select.isMultiple();
    }

    public static void unselectAllDropdownValues(By by) {
        logger.debug("Unselect all dropdown values by " + by);
        Select select = new Select(getWebElement(by));
        // Selenium allows deselecting only on a multi-select dropdown; check
        // isMultipleSelectDropdown first.
        select.deselectAll();
    }

    public static void unselectDropdownValue(By by, String value) {
        logger.debug("Unselect dropdown value by " + by + " value " + value);
        Select select = new Select(getWebElement(by));
        select.deselectByValue(value);
    }

    public static void unselectDropdownValueByIndex(By by, int index) {
        logger.debug("Unselect dropdown by index :" + index + " " + by);
        Select select = new Select(getWebElement(by));
        select.deselectByIndex(index);
    }

    public static String getDropdownFirstSelectedOption(By by) {
        Select listObject = new Select(getWebElement(by));
        // Throws when no option is selected.
        String value = listObject.getFirstSelectedOption().getText();
        logger.debug("Get Dropdown Selected Value : " + value);
        return value.trim();
    }

    public static List<String> getDropdownAllSelectedValue(By by) {
        List<String> options = new ArrayList<>();
        List<WebElement> elements = new Select(getWebElement(by)).getAllSelectedOptions();
        for (WebElement element : elements) {
            options.add(element.getText().trim());
        }
        logger.debug("Get Dropdown all Selected Options : " + options.toString());
        return options;
    }

    public static List<String> getDropdownOptions(By by) {
        List<String> options = new ArrayList<>();
        List<WebElement> elements = new Select(getWebElement(by)).getOptions();
        for (WebElement element : elements) {
            options.add(element.getText().trim());
        }
        logger.debug("Get Dropdown all Options : " + options.toString());
        return options;
    }

    public static String getAttributeValue(By by, String attributeName) {
        String value = getWebElement(by).getAttribute(attributeName);
        logger.debug("Get attribute value :" + value + " " + by);
        // getAttribute returns null when the attribute is absent, and so does this method.
        return value == null ? null : value.trim();
    }

    public static String getPageTitle() {
        return driver.getTitle();
    }

    /**
     * Joins the text of every th under the element, each preceded by a comma. Headers "Name" and
     * "Age" give ",Name,Age"; the final trim removes whitespace, not the leading comma. No headers
     * give "".
     */
    public static String getTableHeaderValue(By by) {
        StringBuilder headerValue = new StringBuilder();
        List<WebElement> tableHeaders = getWebElement(by).findElements(By.tagName("th"));
        for (WebElement elmTableHeader : tableHeaders) {
            headerValue.append(",").append(elmTableHeader.getText().trim());
        }
        logger.debug("Get table Headers :" + headerValue);
        return headerValue.toString().trim();
    }

    // Select all text with CTRL + A
    public static void selectAllCtrlA(By by) {
        logger.debug("Select all CTRL + A ");
        getWebElement(by).sendKeys(Keys.chord(Keys.CONTROL, "a"));
    }

    public static void executeJSClick(By by) {
        JavascriptExecutor executor = (JavascriptExecutor) driver;
        executor.executeScript("arguments[0].click();", getWebElement(by));
    }

    public static void executeJSSetFocus(By by) {
        JavascriptExecutor executor = (JavascriptExecutor) driver;
        executor.executeScript("arguments[0].focus();", getWebElement(by));
    }

    public static void executeJSScrollIntoView(By by) {
        JavascriptExecutor executor = (JavascriptExecutor) driver;
        executor.executeScript("arguments[0].scrollIntoView();", getWebElement(by));
    }

    // Javascript scroll by Height; when Selenium scroll not working as desired
    public static void executeJSScroll(int height) {
        JavascriptExecutor executor = (JavascriptExecutor) driver;
        // The height is in pixels: a positive value scrolls down, a negative one up.
        executor.executeScript("window.scrollBy(0," + height + ")");
    }

    // Open a new tab with JS when native tab open button is not working.
    public static void executeJSOpenNewTab() {
        JavascriptExecutor executor = (JavascriptExecutor) driver;
        // Opens a tab without switching to it; use getAllCurrentWindowHandle and switchToWindow to
        // move there.
        executor.executeScript("window.open()");
    }

    public static String getCurrentWindowHandle() {
        String handle = driver.getWindowHandle();
        logger.debug("Current Window handle : " + handle);
        return handle;
    }

    public static Set<String> getAllCurrentWindowHandle() {
        Set<String> handles = driver.getWindowHandles();
        logger.debug("Current Window handle : " + handles.toString());
        return handles;
    }

    public static void switchToWindow(String handle) {
        logger.debug("Switch to Window handle : " + handle);
        driver.switchTo().window(handle);
    }

    public static void switchToDefault() {
        logger.debug("Switch to Default Window ");
        // Leaves any frame for the top document of the current window; the window itself does not
        // change.
        driver.switchTo().defaultContent();
    }

    // Defined due to isElementPresent feature is not support from Selenium
    public static boolean isElementPresent(By by) {
        // Returns false only on NoSuchElementException, after waiting out the implicit timeout;
        // any other exception propagates.
        try {
            getWebElement(by);
        } catch (NoSuchElementException nse) {
            return false;
        }
        return true;
    }

    public static boolean isElementNotPresent(By by) {
        try {
            getWebElement(by);
        } catch (NoSuchElementException nse) {
            return true;
        }
        return false;
    }

    /**
     * These state checks throw NoSuchElementException for a missing element rather than returning
     * false.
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

    public static WebDriver getDriver() {
        // Returns the shared instance, which is null before initDriver.
        return driver;
    }

    public static DesiredCapabilities getUserDesiredCapabilities() {
        return userDesiredCapabilities;
    }
}
