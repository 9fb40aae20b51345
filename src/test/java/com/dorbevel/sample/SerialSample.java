package com.dorbevel.sample;

import com.dorbevel.base.APIBaseTest;

import java.util.Map;

import org.testng.annotations.Test;

/**
 * A suite that keeps the base test's serial check.
 */
public class SerialSample extends APIBaseTest {

    /**
     * The body is empty, so the outcome rests only on what APIBaseTest does around it.
     */
    @Test
    public void licensed(Map<String, String> data) {
    }
}
