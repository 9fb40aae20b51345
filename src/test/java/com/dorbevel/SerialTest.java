/*
 * Checks the licence gate: with no serial file, validation fails with the not-found message, and
 * the guarded sample test is reported as skipped. A serial that does not decrypt with the public
 * key must be refused with the not-valid message. The second test creates the serial file and
 * always deletes it, so the first test keeps finding none.
 */
package com.dorbevel;

import com.dorbevel.manager.PathManager;
import com.dorbevel.manager.SerialManager;
import com.dorbevel.sample.SerialSample;
import com.dorbevel.serial.RSAEncryptionDecryption;
import com.dorbevel.serial.SerialException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import org.testng.Assert;
import org.testng.TestListenerAdapter;
import org.testng.annotations.Test;

public class SerialTest {

    @Test
    public void withoutSerialTheSuiteStopsAndItsTestIsSkipped() throws Exception {
        // No Serial.key is expected to exist at this point.
        SerialException missing = Assert.expectThrows(SerialException.class, SerialManager::validateSerial);
        Assert.assertEquals(missing.getMessage(),
                "Serial not found at " + RSAEncryptionDecryption.F_SERIAL + ". Please contact Northwind Labs.");

        TestListenerAdapter results = Suites.run(SerialSample.class);
        Assert.assertEquals(results.getSkippedTests().size(), 1);
        Assert.assertTrue(results.getPassedTests().isEmpty());
        List<String> report = Files.readAllLines(Paths.get(PathManager.D_SESSION, "TestReport.csv"));
        // The row after the header must show the guarded test as SKIP.
        Assert.assertEquals(report.get(1), "\"TC01\",\"Serial\",\"Licensed\",\"Runs behind the serial check\",\"Smoke\",\"SKIP\"");
    }

    @Test
    public void aSerialNotSignedByTheKeyIsRefused() throws Exception {
        Path serial = Paths.get(RSAEncryptionDecryption.F_SERIAL);
        // 256 bytes that were not made with the matching private key; decrypting them fails, and
        // decrypt turns the failure into the not-valid message.
        Files.writeString(serial, Base64.getEncoder().encodeToString(new byte[256]));
        try {
            SerialException invalid = Assert.expectThrows(SerialException.class, SerialManager::validateSerial);
            Assert.assertEquals(invalid.getMessage(), "Serial is not valid. Please contact Northwind Labs.");
        } finally {
            // Deleting in finally keeps the file from leaking into other tests.
            Files.delete(serial);
        }
    }
}
