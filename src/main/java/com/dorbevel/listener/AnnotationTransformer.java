package com.dorbevel.listener;

import com.dorbevel.manager.ReportManager;
import com.dorbevel.manager.TestConfigManager;
import com.dorbevel.manager.TestDataManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.testng.IAnnotationTransformer;
import org.testng.annotations.ITestAnnotation;

public class AnnotationTransformer implements IAnnotationTransformer {

    private static final ReportManager logger = new ReportManager(AnnotationTransformer.class);

    public void transform(ITestAnnotation annotation, Class testClass, Constructor testConstructor, Method testMethod) {
        try {
            List<Map<String, String>> tests = TestDataManager.getTestSuiteDetails();

            // DISABLE TEST METHOD IF NOT PRESENT IN TEST SUITE TEST CASES LIST
            for (Map<String, String> test : tests) {
                // A method whose name is absent from every suite row is disabled; the check does
                // not depend on the outer row.
                boolean flag = false;

                for (Map<String, String> row : tests) {
                    if (testMethod.getName().equalsIgnoreCase(row.get("TestMethodName"))) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) annotation.setEnabled(false);
            }

            // DISABLE TEST METHOD IF TEST CASE EXECUTE FLAG IS NO
            for (Map<String, String> suiteRow : tests) {
                if (testMethod.getName().equalsIgnoreCase(suiteRow.get("TestMethodName"))) {
                    // Execute = No disables the method; continue keeps scanning, so a later row
                    // with the same name can still configure it.
                    if (suiteRow.get("Execute").equalsIgnoreCase("No")) {
                        annotation.setEnabled(false);
                        continue;
                    }

                    annotation.setDataProvider("testDataProvider");

                    // SETTING TEST RUN ORDER
                    int priority = 1;
                    try {
                        // Values may come from a spreadsheet as "3.0", so only the part before the
                        // dot is parsed: "3.0" gives priority 3.
                        priority = Integer.parseInt(suiteRow.get("RunOrder").split("\\.")[0]);
                        annotation.setPriority(priority);

                        // SETTING TEST METHOD INVOKE COUNT
                        int invocationCount = Integer.parseInt(suiteRow.get("Invoke").split("\\.")[0]);
                        annotation.setInvocationCount(invocationCount);
                    } catch (NumberFormatException nfe) {
                        // A RunOrder that did parse is kept when only Invoke is not a number.
                        annotation.setPriority(priority);
                        annotation.setInvocationCount(1);
                    } catch (NullPointerException ignored) {
                        // IGNORE EXCEPTION INSTANCE, AS IT IS EXPECTED TO HAVE NULL VALUES IN SOME CASES
                    }

                    // Only the first enabled matching row configures the method.
                    break;
                }
            }

            // RETRY TEST EXECUTION IF CONDITION SET TO TRUE
            if (TestConfigManager.isTestSettingsRetryFailedEnabled()) {
                annotation.setRetryAnalyzer(RetryListener.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
