package com.dorbevel;

import com.dorbevel.listener.AnnotationTransformer;
import com.dorbevel.listener.ReportListener;
import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.TestConfigManager;
import com.dorbevel.manager.TestDataManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;

/**
 * Runs the sample suites the way a suite author's testng.xml does, and sets settings for one run.
 */
public class Suites {

    /**
     * Runs the classes as one suite with both listeners of the framework.
     */
    public static TestListenerAdapter run(Class<?>... classes) {
        TestNG testng = new TestNG();
        // Default reporters are turned off so that only the framework's listeners write reports.
        testng.setUseDefaultListeners(false);
        testng.setOutputDirectory("target/sample-suites");
        testng.addListener(new AnnotationTransformer());
        testng.addListener(new ReportListener());
        TestListenerAdapter results = new TestListenerAdapter();
        testng.addListener(results);
        testng.setTestClasses(classes);
        testng.run();
        return results;
    }

    /**
     * Runs the classes as one suite with one setting changed for that run only.
     */
    public static TestListenerAdapter runWith(String key, String value, Class<?>... classes) throws Exception {
        // Read before the change so that finally puts it back even when the run fails.
        String saved = TestConfigManager.getConfigProperty(key);
        setting(key, value);
        try {
            return run(classes);
        } finally {
            setting(key, saved);
        }
    }

    /**
     * Sets a setting for this JVM, as if TestConfig.properties held it.
     */
    @SuppressWarnings("unchecked")
    public static void setting(String key, String value) throws Exception {
        // Read once before the reflection so that the settings map is already filled from the file
        // when the value is put in.
        TestConfigManager.getConfigProperty(key);
        Field configMap = TestConfigManager.class.getDeclaredField("configMap");
        configMap.setAccessible(true);
        ((Map<String, String>) configMap.get(null)).put(key, value);
    }

    /**
     * Makes the run manager be read again.
     */
    public static void reloadRunManager() throws Exception {
        Field tests = TestDataManager.class.getDeclaredField("tests");
        tests.setAccessible(true);
        // A null cache makes the next read load the run manager again from the current source.
        tests.set(null, null);
    }

    /**
     * The session folders that the base tests' beforeSuite makes behind the serial check.
     */
    public static void sessionFolders() {
        // The samples override beforeSuite to skip the serial check, so these folders are made
        // here instead.
        new File(PathManager.D_SESSION_DOWNLOADS).mkdirs();
        new File(PathManager.D_SESSION_VIDEO).mkdirs();
        new File(PathManager.D_SESSION_TEST_DATA).mkdirs();
    }

    /**
     * The page that the web and mobile samples drive.
     */
    public static String pageUrl() {
        // The web app URL setting names a file under the test resources, which is turned into a
        // file: URI.
        return Paths.get(PathManager.D_TEST_RESOURCES, TestConfigManager.getTestSettingsWebAppURL()).toUri().toString();
    }
}
