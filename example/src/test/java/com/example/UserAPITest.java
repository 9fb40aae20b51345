/*
 * Example API test that sends the request described by its test data and checks only the response
 * status code.
 */
package com.example;

import com.dorbevel.api.UnirestAPI;
import com.dorbevel.base.APIBaseTest;

import java.util.Map;

import org.testng.annotations.Test;

public class UserAPITest extends APIBaseTest {

    @Test
    public void getUser(Map<String, String> data) {
        logger.info("Step 01 : Get the user");
        UnirestAPI.getResponse(data);
        UnirestAPI.assertAPIResponseStatusCode(data);
    }
}
