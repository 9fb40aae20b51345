/*
 * Each test method only appends its name and data map to two shared static lists, in the order the
 * methods are invoked. After a run, the lists show which methods ran, how often and with which
 * rows. The two lists stay index-aligned because every write goes through record.
 */
package com.dorbevel.sample;

import com.dorbevel.Suites;
import com.dorbevel.base.APIBaseTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.testng.Assert;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Test;

/**
 * Records which methods the run manager lets run, in which order and with which data.
 */
public class RunSample extends APIBaseTest {

    /**
     * Static and never cleared here, so the entries from every invocation in the JVM accumulate.
     */
    public static final List<String> calls = new ArrayList<>();
    public static final List<Map<String, String>> data = new ArrayList<>();

    @BeforeSuite(alwaysRun = true)
    @Override
    public void beforeSuite() {
        Suites.sessionFolders();
    }

    /**
     * Adds one entry to each list, so calls.get(i) and data.get(i) describe the same invocation.
     * For example, running first and then second gives calls [first, second] and data holding
     * their two maps in that order.
     */
    private static void record(String name, Map<String, String> testData) {
        calls.add(name);
        data.add(testData);
    }

    @Test
    public void first(Map<String, String> testData) {
        record("first", testData);
    }

    @Test
    public void second(Map<String, String> testData) {
        record("second", testData);
    }

    @Test
    public void notListed(Map<String, String> testData) {
        record("notListed", testData);
    }

    @Test
    public void disabled(Map<String, String> testData) {
        record("disabled", testData);
    }

    @Test
    public void twice(Map<String, String> testData) {
        record("twice", testData);
    }

    @Test
    public void badOrder(Map<String, String> testData) {
        record("badOrder", testData);
    }

    @Test
    public void blankInvoke(Map<String, String> testData) {
        record("blankInvoke", testData);
    }

    @Test
    public void flaky(Map<String, String> testData) {
        // Recorded before the assertion, so each attempt shows up in calls even though every one
        // fails.
        record("flaky", testData);
        Assert.fail("Fails on every run");
    }
}
