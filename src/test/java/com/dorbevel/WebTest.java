/*
 * Runs the web sample once with video recording on, then checks the results, the kept screenshots,
 * the recorded videos, and the scaling done by compressBase64Image. The run happens in
 * @BeforeClass, so all the tests here read the same outcome.
 */
package com.dorbevel;

import com.dorbevel.manager.PathManager;
import com.dorbevel.sample.WebSample;
import com.dorbevel.web.Browser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.testng.Assert;
import org.testng.TestListenerAdapter;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class WebTest {

    private TestListenerAdapter results;

    @BeforeClass
    public void runSuite() throws Exception {
        // runWith turns video recording on for this run only and restores the old value
        // afterwards.
        results = Suites.runWith("settings.test.record.video", "true", WebSample.class);
    }

    /**
     * alwaysRun clears the driver even if the suite run or a test fails.
     */
    @AfterClass(alwaysRun = true)
    public void forgetBrowser() {
        Browser.unInitDriver();
    }

    @Test
    public void pageIsDrivenInChromium() {
        Assert.assertEquals(results.getPassedTests().get(0).getMethod().getMethodName(), "webActions");
        Assert.assertEquals(WebSample.secondWindowTitle, "Sample Page");
        Assert.assertEquals(results.getFailedTests().get(0).getMethod().getMethodName(), "webFailure");
    }

    @Test
    public void screenshotsAreKeptWithTheirTitles() {
        Map<String, String> screenshots = Browser.getTestScreenshotData();
        // Titles are matched exactly, including the trailing space in "Step 02 ".
        for (String title : new String[]{"Form filled", "Step 02 ", "Test Failed"}) {
            Assert.assertTrue(screenshots.containsKey(title), title + " in " + screenshots.keySet());
        }
    }

    @Test
    public void webTestIsRecorded() {
        // listFiles returns null when the folder does not exist, which the next check catches.
        File[] videos = new File(PathManager.D_SESSION_VIDEO).listFiles((dir, name) -> name.endsWith(".avi"));
        Assert.assertNotNull(videos);
        // At least two recordings are expected, and only the first is checked for being non-empty.
        Assert.assertTrue(videos.length >= 2);
        Assert.assertTrue(videos[0].length() > 0);
    }

    @Test
    public void screenshotsAreScaledToTheSetResolution() throws Exception {
        // Both cases come out at half size: 1600x900 becomes 800x450 in landscape, and 700x1200
        // becomes 350x600 in portrait.
        Assert.assertEquals(scaled(1600, 900), new int[]{800, 450});
        Assert.assertEquals(scaled(700, 1200), new int[]{350, 600});
    }

    private static int[] scaled(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB image of the requested size is encoded as PNG, because only its dimensions
        // matter.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        String compressed = Browser.compressBase64Image(Base64.getEncoder().encodeToString(png.toByteArray()));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(compressed)));
        return new int[]{image.getWidth(), image.getHeight()};
    }
}
