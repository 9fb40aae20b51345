/*
 * Checks dependent test data: per-test data is written and read back, and global data is merged
 * with a file from an earlier run, with new keys winning. Entries added from four threads at once
 * must all be kept. Missing rows and an unknown data source must fail in the expected ways.
 */
package com.dorbevel;

import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.TestDataManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.testng.Assert;
import org.testng.annotations.Test;

public class TestDataManagerTest {

    @Test
    public void dependentTestDataIsWrittenAndReadBack() {
        // The session folders have to exist before dependent data can be written into them.
        Suites.sessionFolders();
        TestDataManager.addDependantTestData("createUser", "userId", "42");
        TestDataManager.writeDependantTestData("createUser");
        Assert.assertEquals(TestDataManager.readDependantTestData("createUser"), Map.of("userId", "42"));
    }

    @Test
    public void dependentGlobalTestDataIsMergedWithEarlierRuns() throws Exception {
        // D_REPORT is joined by plain string concatenation, with no separator added.
        File file = new File(PathManager.D_REPORT + "globalUsers.json");
        file.getParentFile().mkdirs();
        // The file stands for an earlier run, with a key that this run leaves alone and one that
        // it replaces.
        new ObjectMapper().writeValue(file, Map.of("earlier", "1", "token", "old"));
        try {
            TestDataManager.addDependantGlobalTestData("globalUsers", "token", "new");
            TestDataManager.writeDependantGlobalTestData("globalUsers");
            Assert.assertEquals(TestDataManager.readDependantGlobalTestData("globalUsers"),
                    Map.of("earlier", "1", "token", "new"));
        } finally {
            file.delete();
        }
    }

    @Test
    public void dependentDataAddedByParallelTestsIsAllKept() throws Exception {
        ExecutorService tests = Executors.newFixedThreadPool(4);
        for (int thread = 0; thread < 4; thread++) {
            // Each thread gets its own block of 5000 keys, for example thread 3 uses 15000 to
            // 19999, so the four blocks never overlap and cover 0 to 19999.
            int first = thread * 5000;
            tests.execute(() -> {
                for (int i = first; i < first + 5000; i++) {
                    TestDataManager.addDependantTestData("parallel" + i, "id", "parallel" + i);
                    TestDataManager.addDependantGlobalTestData("parallel" + i, "id", "parallel" + i);
                }
            });
        }
        tests.shutdown();
        // Waiting for all threads to finish before the checks makes any lost entry show up as a
        // missing map.
        Assert.assertTrue(tests.awaitTermination(1, TimeUnit.MINUTES));
        // Every one of the 20000 keys must hold exactly its own id, in both the per-test and the
        // global store.
        for (int i = 0; i < 20000; i++) {
            Assert.assertEquals(TestDataManager.getDependantTestData("parallel" + i), Map.of("id", "parallel" + i));
            Assert.assertEquals(TestDataManager.getDependantGlobalTestData("parallel" + i), Map.of("id", "parallel" + i));
        }
    }

    @Test
    public void missingRowsAndUnsetSourceAreRefused() throws Exception {
        // An unknown test name fails with an index error rather than returning empty details.
        Assert.assertThrows(IndexOutOfBoundsException.class, () -> TestDataManager.getTestDetails("noSuchTest"));
        // An unknown Ref gives null rather than an empty map.
        Assert.assertNull(TestDataManager.getTestDataAsMap("Data", "nobody"));

        Suites.setting("test.data.source", "json");
        // The cache is cleared so the json setting is read at the next call.
        Suites.reloadRunManager();
        try {
            Exception unset = Assert.expectThrows(RuntimeException.class, TestDataManager::getTestSuiteDetails);
            Assert.assertEquals(unset.getMessage(), "Settings : Test Data Source not set.");
        } finally {
            // csv is restored in finally, so later tests read the usual source.
            Suites.setting("test.data.source", "csv");
            Suites.reloadRunManager();
        }
    }
}
