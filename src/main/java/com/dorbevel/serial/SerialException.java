package com.dorbevel.serial;

/**
 * Thrown when the serial (licence) is missing, cannot be read or is no longer valid.
 */
public class SerialException extends Exception {

    /**
     * Holds only a message, and no cause is attached.
     */
    public SerialException(String message) {
        super(message);
    }
}
