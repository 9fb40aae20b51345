package com.dorbevel.manager;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

import org.monte.media.AudioFormatKeys;
import org.monte.media.Format;
import org.monte.media.FormatKeys;
import org.monte.media.VideoFormatKeys;
import org.monte.media.math.Rational;
import org.monte.screenrecorder.ScreenRecorder;

/**
 * This class manages video recording of test executions.
 * Handles and manages video recording of test
 * Stores recorded videos in the session's "video" folder.
 */
public class ExecutionVideoManager {

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //                                          PROPERTIES
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    // Reporting
    public static final ReportManager logger = new ReportManager(ExecutionVideoManager.class);
    /**
     * One recorder a test thread; stays empty until startRecording succeeds on that thread, and
     * stopRecording relies on it being set.
     */
    public static ThreadLocal<ScreenRecorder> screenRecorder = new ThreadLocal<>();

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //                                              METHODS
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    public static void startRecording() {
        // Any failure here, including a headless machine with no screen, is logged as a warning so
        // the test run continues without video.
        try {
            // Enabled in Settings
            if (TestConfigManager.isTestSettingsRecordVideoEnabled()) {
                // Create video destination object
                File file = new File(PathManager.D_SESSION_VIDEO);

                // Create a ScreenRecorder object to record screen
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Casting truncates fractional sizes; the capture area always starts at the
                // top-left corner of the primary screen.
                int width = (int) screenSize.getWidth();
                int height = (int) screenSize.getHeight();
                Rectangle captureSize = new Rectangle(0, 0, width, height);

                // Set Screen Recorder
                GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
                        .getDefaultScreenDevice()
                        .getDefaultConfiguration();

                // Create a new ScreenRecorder Instance
                screenRecorder.set(new ScreenRecorder(
                        gc, // gc.  The "GraphicsConfiguration" of the screen device in a multi-monitor environment.
                        captureSize, // captureArea. The area of the screen to capture.
                        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                        // fileFormat. The file format of the movie file (AVI).
                        new Format(AudioFormatKeys.MediaTypeKey,
                                FormatKeys.MediaType.FILE,
                                AudioFormatKeys.MimeTypeKey,
                                "video/avi"),
                        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                        // screenFormat. The format of the screen bitmaps (TechSmith screen capture encoding).
                        new Format(AudioFormatKeys.MediaTypeKey,
                                FormatKeys.MediaType.VIDEO,
                                AudioFormatKeys.EncodingKey,
                                "tscc",
                                VideoFormatKeys.CompressorNameKey,
                                "tscc",
                                VideoFormatKeys.DepthKey,
                                24, // 16,24,32
                                AudioFormatKeys.FrameRateKey,
                                Rational.valueOf(15.0),
                                VideoFormatKeys.QualityKey,
                                1.0f, // 1.0f = Highest Quality
                                AudioFormatKeys.KeyFrameIntervalKey,
                                15 * 60),
                        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                        // mouseFormat. The format of the mouse cursor overlay.
                        new Format(AudioFormatKeys.MediaTypeKey,
                                FormatKeys.MediaType.VIDEO,
                                AudioFormatKeys.EncodingKey,
                                "black",
                                AudioFormatKeys.FrameRateKey,
                                Rational.valueOf(30.0)),
                        // audioFormat. No audio is recorded.
                        null,
                        // movieFolder. The target folder where the captured movie files are stored.
                        file
                ));

                // Start recording
                screenRecorder.get().start();
            }
        } catch (Exception e){
            // The exception itself is not logged, only this message.
            logger.warn("Exception in Starting Video Record.");
        }
    }

    /**
     * Checks the same setting as startRecording, so the flag must not change between the two
     * calls.
     */
    public static void stopRecording() {
        try {
            // Enabled in Settings
            if (TestConfigManager.isTestSettingsRecordVideoEnabled()) {
                // If startRecording failed, this thread has no recorder here; the resulting
                // exception is caught below and only logged.
                screenRecorder.get().stop();
            }
        } catch (Exception e){
            logger.warn("Exception in Stopping Video Record.");
        }
    }

}
