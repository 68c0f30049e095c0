/*
 * Holds shared message text for the invalid credentials case.
 */
package com.dortavik.chronos.utility.euroscan.utils;

public class EuroscanConstants {

    public static final String INVALID_CREDENTIALS = "Invalid Credentials";

}
