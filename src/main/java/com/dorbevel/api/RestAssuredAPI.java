/*
 * Empty public class in the api package; it declares no members.
 */
package com.dorbevel.api;

public class RestAssuredAPI {

}
