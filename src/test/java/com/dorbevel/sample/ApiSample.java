/*
 * Sample API tests, each looking up its request details by test method name, sending the request,
 * and asserting the status code, the status message and the payload in that order. The details map
 * of each test is kept in a static map, so ApiTest can read what was recorded once the run is
 * over.
 */
package com.dorbevel.sample;

import com.dorbevel.Suites;
import com.dorbevel.api.UnirestAPI;
import com.dorbevel.base.APIBaseTest;

import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Test;

/**
 * Sends the requests of the API sheets and asserts the responses.
 */
public class ApiSample extends APIBaseTest {

    /**
     * Keyed by test method name; ApiTest reads ActualResponseHeaders from these entries, so each
     * entry is the same map that getResponse fills.
     */
    public static final Map<String, Map<String, String>> sent = new HashMap<>();

    @BeforeSuite(alwaysRun = true)
    @Override
    public void beforeSuite() {
        Suites.sessionFolders();
    }

    private static void send(Map<String, String> testData) throws Exception {
        Map<String, String> data = new UnirestAPI().getAPIDetails(testData.get("TestMethodName"));
        // The map is stored before the request is sent, so an entry exists even when sending or an
        // assertion fails.
        sent.put(testData.get("TestMethodName"), data);
        UnirestAPI.getResponse(data);
        UnirestAPI.assertAPIResponseStatusCode(data);
        // The assertions stop at the first failure, so a wrong status code hides any message or
        // payload mismatch.
        UnirestAPI.assertAPIResponseStatusMessage(data);
        UnirestAPI.assertAPIResponsePayload(data);
    }

    @Test
    public void getUser(Map<String, String> data) throws Exception {
        send(data);
    }

    @Test
    public void postUser(Map<String, String> data) throws Exception {
        send(data);
    }

    @Test
    public void putUser(Map<String, String> data) throws Exception {
        send(data);
    }

    @Test
    public void deleteUser(Map<String, String> data) throws Exception {
        send(data);
    }

    @Test
    public void wrongMessage(Map<String, String> data) throws Exception {
        send(data);
    }
}
