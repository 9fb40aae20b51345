package com.dorbevel.manager;

import com.dorbevel.serial.RSAEncryptionDecryption;
import com.dorbevel.serial.SerialException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;

/**
 * Manages serial validation for the software's licensing process.
 * This class is responsible for validating the license by decrypting the
 * stored serial data and checking its validity against the current time.
 */
public class SerialManager {

    /**
     * Validates the software's license by decrypting the serial data and
     * verifying that the current time is within the range specified in the license.
     *
     * <p>The license contains a start date and an end date, and the current time
     * must lie between these two dates for the license to be valid.</p>
     *
     * @throws Exception if there is any issue during decryption or if the license
     *                   is invalid (i.e., the current time is outside the valid date range).
     * @throws SerialException if the signature (license) has expired or is invalid.
     */
    public static void validateSerial() throws Exception {
        RSAEncryptionDecryption crypt = new RSAEncryptionDecryption();
        // The decrypted text must be JSON holding a "License" object with numeric StartDate and
        // EndDate, or parsing throws before the date check.
        String data = crypt.decrypt(); // Decrypts the serial data

        // Parses the decrypted data into a JSON object to extract the license information
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();

        // Retrieves the start date and end date of the license from the JSON data
        long startDate = jsonObject.getAsJsonObject("License").get("StartDate").getAsLong();
        long endDate = jsonObject.getAsJsonObject("License").get("EndDate").getAsLong();

        // Gets the current time in epoch seconds
        long now = Instant.now().getEpochSecond();

        // Checks if the current time is within the valid range (between start and end dates)
        boolean isValid = (startDate < now) & (now < endDate);

        // If the current time is outside the valid range, throws an exception
        if (!isValid)
            throw new SerialException("Signature expired. Please contact Northwind Labs.");
    }
}
