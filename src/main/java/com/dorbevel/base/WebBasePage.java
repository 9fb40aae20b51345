package com.dorbevel.base;

/**
 * base page for all page objects - Web project
 **/
public class WebBasePage {

    /**
     * Read by web page objects; its unit is set where it is used.
     */
    public static int elementTimeout = 2;

}
