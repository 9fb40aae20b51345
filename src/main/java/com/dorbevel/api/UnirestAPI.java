package com.dorbevel.api;

import com.dorbevel.manager.ReportManager;
import com.dorbevel.manager.TestConfigManager;
import com.dorbevel.manager.TestDataManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kong.unirest.GetRequest;
import kong.unirest.Headers;
import kong.unirest.HttpRequestWithBody;
import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;
import kong.unirest.RequestBodyEntity;
import kong.unirest.Unirest;
import kong.unirest.json.JSONObject;

import org.testng.Assert;

/**
 * API Util Methods
 **/

public class UnirestAPI {

    public static final ReportManager logger = new ReportManager(UnirestAPI.class);


    /**
     * Get API details from excel sheet
     *
     * @param apiReference reference to get data
     */
    public Map<String, String> getAPIDetails(String apiReference) throws Exception {
        // Merged result; later putAll calls overwrite earlier keys, so header, payload and
        // response columns win over same-named request columns.
        Map<String, String> apiData = new HashMap<>();
        Map<String, String> apiReqData = TestDataManager.getTestDataAsMap("APIDetails", apiReference);
        if (apiReqData.get("RequestURL").trim().isEmpty()) {
            String url = TestConfigManager.getTestSettingsAPIBaseURL() + apiReqData.get("EndPoint");
            apiReqData.put("RequestURL", url);
        }
        // Each reference column names a row in its own sheet; trim keeps stray spaces in the cell
        // from breaking the lookup.
        Map<String, String> apiHeaderData = TestDataManager.getTestDataAsMap("HeaderDetails", apiReqData.get("HeaderReference").trim());
        Map<String, String> apiRequestPayloadData = TestDataManager.getTestDataAsMap("RequestPayloadDetails", apiReqData.get("RequestPayloadReference").trim());
        Map<String, String> apiResponseData = TestDataManager.getTestDataAsMap("ResponseDetails", apiReqData.get("ResponseReference").trim());
        apiData.putAll(apiReqData);
        apiData.putAll(apiHeaderData);
        apiData.putAll(apiRequestPayloadData);
        apiData.putAll(apiResponseData);
        return apiData;
    }

    /**
     * Build the request headers as key,value pair
     *
     * @param data headers data in map
     */
    private static Map<String, String> getHeaderMap(Map<String, String> data) {
        String header = data.get("RequestHeaders");
        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, String> headers;
        try {
            // RequestHeaders must hold a JSON object; values that are not strings still land in
            // the map despite its declared type.
            headers = objectMapper.readValue(header, HashMap.class);
        } catch (IOException e) {
            // The IOException cause is dropped, so only this message reaches the caller.
            throw new RuntimeException("Header to Hashmap failed.");
        }
        return headers;
    }

    /**
     * Build the response headers as key,value pair
     *
     * @param allHeaders all response headers
     */
    private static Map<String, String> getHeadersAsMap(Headers allHeaders) {
        Map<String, String> headersMap = new HashMap<>();
        // The Headers text form holds one "name: value" per line, joined by the platform's line separator.
        String[] lstHeaders = allHeaders.toString().split("\\R");
        for (String header : lstHeaders) {
            // split on the first colon only, header values may contain colons
            headersMap.put(header.split(":", 2)[0].trim(), header.split(":", 2)[1].trim());
        }
        return headersMap;
    }

    /**
     * Process the test and make a  request
     *
     * @param data data in map
     */
    public static HttpResponse<JsonNode> getResponse(Map<String, String> data) {
        HttpResponse<JsonNode> response;

        final String url = data.get("RequestURL");
        final Map<String, String> headers = getHeaderMap(data);
        final String reqPayload = data.get("RequestPayload");

        // Logs the request before it is sent, so the log shows it even if the call throws.
        processRequest(data);

        // Request
        if (data.get("HTTPMethod").equalsIgnoreCase("get")) {
            response = Unirest.get(url).headers(headers).asJson();
        } else if (data.get("HTTPMethod").equalsIgnoreCase("post")) {
            response = Unirest.post(url).body(reqPayload).headers(headers).asJson();
        } else if (data.get("HTTPMethod").equalsIgnoreCase("put")) {
            response = Unirest.put(url).body(reqPayload).headers(headers).asJson();
        } else if (data.get("HTTPMethod").equalsIgnoreCase("delete")) {
            response = Unirest.delete(url).headers(headers).asJson();
        } else {
            // Any other method, such as PATCH, is sent by its name with the payload.
            response = Unirest.request(data.get("HTTPMethod").toUpperCase(), url).body(reqPayload).headers(headers).asJson();
        }

        // Response
        processResponse(response);

        // The Actual* keys are written into the caller's map, which the assertAPIResponse* methods
        // read afterwards.
        data.put("ActualResponseStatusCode", String.valueOf(response.getStatus()));
        data.put("ActualResponseStatusMessage", response.getStatusText());
        // Headers are stored as JSON text so they can be compared with an expected JSON value.
        JSONObject json = new JSONObject(getHeadersAsMap(response.getHeaders()));
        data.put("ActualResponseHeaders", json.toString());
        data.put("ActualResponsePayload", response.getBody().toString());

        return response;
    }

    public static void processRequest(Map<String, String> apiData) {
        logger.info("Method : " + apiData.get("HTTPMethod"));
        logger.info("URL : " + apiData.get("RequestURL"));
        logger.info("Header : " + apiData.get("RequestHeaders"));
        logger.info("Request Payload : " + apiData.get("RequestPayload"));
    }

    public static void processResponse(HttpResponse<JsonNode> response) {
        logger.info("Actual Response Status Code : " + response.getStatus());
        logger.info("Actual Response Status Message : " + response.getStatusText());
        logger.info("Actual Response header : " + response.getHeaders().toString());
        logger.info("Actual Response Payload : " + response.getBody().toString());
    }

    /**
     * Compare the Actual response status code and expected response status code
     *
     * @param response actual response
     * @param code     expected response code
     */
    protected static void assertResponseCode(HttpResponse<JsonNode> response, String code) {
        // Compares as strings, so the expected code must be written exactly, e.g. "200".
        Assert.assertEquals(String.valueOf(response.getStatus()), code, "Response Status code.");
        logger.pass("Response Status code is " + code);
    }

    /**
     * Compare the Actual response status message and expected response status message
     *
     * @param response actual response
     * @param message  expected message
     */
    protected static void assertResponseMessage(HttpResponse<JsonNode> response, String message) {
        Assert.assertEquals(String.valueOf(response.getStatusText()), message, "Response Status message.");
        logger.pass("Response Status message is " + message);
    }

    /**
     * Compare the Actual response status code and expected response status code
     *
     * @param data test data
     */
    public static void assertAPIResponseStatusCode(Map<String, String> data) {
        Assert.assertEquals(data.get("ActualResponseStatusCode"), data.get("ExpectedResponseStatusCode"), "Response code");
        logger.pass("Expected Response Status Code : " + data.get("ExpectedResponseStatusCode"));
    }

    /**
     * Compare the Actual response status message and expected response status message
     *
     * @param data test data
     */
    public static void assertAPIResponseStatusMessage(Map<String, String> data) {
        Assert.assertEquals(data.get("ActualResponseStatusMessage"), data.get("ExpectedResponseStatusMessage"), "Response Message");
        logger.pass("Expected Response Status Message : " + data.get("ExpectedResponseStatusMessage"));
    }

    /**
     * Compare the Actual response payload and expected response payload message
     *
     * @param data test data
     */
    public static void assertAPIResponsePayload(Map<String, String> data) {
        // Both payloads are parsed as JSON so whitespace does not matter; for objects, key order
        // does not either.
        Assert.assertEquals(JsonParser.parseString(data.get("ActualResponsePayload")), JsonParser.parseString(data.get("ExpectedResponsePayload")));
        logger.pass("Expected Response Payload : " + data.get("ExpectedResponsePayload"));
    }
}
