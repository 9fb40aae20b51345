package com.dorbevel.manager;

import java.io.File;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Central paths for the run; all values are fixed once at class load.
 */
public class PathManager {

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //                                              PROPERTIES
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    // Project Directory
    // user.dir → current working directory
    public final static String D_CURRENT = System.getProperty("user.dir");

    // Test Resources Directory
    // ../src/test/resources
    public final static String D_TEST_RESOURCES = Paths.get(D_CURRENT, "src", "test", "resources").toString();

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //                                  Report + Session Directories
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Report Directory - Relative Path
     * Represents the directory path where all test reports and session directories are stored.
     * report/
     */
    public final static String D_REPORT = "report" + File.separator;

    /**
     * Session Directory - Relative Path
     * Represents the directory path for the current test session.
     * report/yyyy-MM-dd-HH-mm-ss
     */
    public final static String D_SESSION = "report" + File.separator + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());

    /**
     * Downloads Directory - Relative Path
     * Represents the directory path where downloaded files are stored during the current session.
     * report/yyyy-MM-dd-HH-mm-ss/downloads
     */
    public final static String D_SESSION_DOWNLOADS = Paths.get(D_SESSION, "downloads").toString();

    /**
     * Test Data Directory - Relative Path
     * Represents the parent directory where test data files are stored during the current session.
     * report/yyyy-MM-dd-HH-mm-ss/test_data
     */
    public final static String D_SESSION_TEST_DATA = Paths.get(D_SESSION, "test_data").toString();

    /**
     * Video Directory - Relative Path
     * Represents the parent directory where video files are stored during the current session.
     * report/yyyy-MM-dd-HH-mm-ss/video
     */
    public final static String D_SESSION_VIDEO = Paths.get(D_SESSION, "video").toString();

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //                                     Test Resources Files
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Test Config Properties File - Absolute Path
     * Represents the absolute path to the test configuration file located in the resources directory.
     */
    public final static String F_TEST_CONFIG = Paths.get(D_TEST_RESOURCES, "TestConfig.properties").toString();

    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    //                                     Methods
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    // Get a CSV file path
    public static String getCSVFilePath(String fileName) {
        // Adds ".csv" only when missing, so "users" and "users.csv" both resolve to
        // src/test/resources/users.csv.
        return Paths
                .get(D_TEST_RESOURCES,
                        fileName.endsWith(".csv") ? fileName : fileName + ".csv")
                .toString();
    }
}
