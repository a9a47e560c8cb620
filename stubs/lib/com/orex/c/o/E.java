package com.orex.c.o;

/**
 * Stand-in for the ad aggregator's flags: l turns on the ad SDK's debug log, m its multi-process
 * support. Both are off.
 */
public class E {
    public static boolean l = false;
    public static boolean m = false;
}
