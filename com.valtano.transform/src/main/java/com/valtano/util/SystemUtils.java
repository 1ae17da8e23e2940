/*
 * Flags set once at class load from the os.name prefix; an absent property leaves both false.
 */
package com.valtano.util;

/**
 * Facts about the running system.
 */
public class SystemUtils
{
    private static final String OS_NAME = System.getProperty("os.name", "");

    public static final boolean IS_OS_WINDOWS = OS_NAME.startsWith("Windows");

    public static final boolean IS_OS_MAC_OSX = OS_NAME.startsWith("Mac OS X");
}
