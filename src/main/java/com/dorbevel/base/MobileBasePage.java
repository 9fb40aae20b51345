package com.dorbevel.base;

/**
 * base page for all page objects - Mobile project
 **/
public class MobileBasePage {
    /**
     * Read by mobile page objects; its unit is set where it is used.
     */
    public static int elementTimeout = 100;

}
