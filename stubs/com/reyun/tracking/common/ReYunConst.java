/** Stand-in for the Reyun tracking SDK, which no registry serves: holds its debug switch. */
package com.reyun.tracking.common;

public class ReYunConst {
    public static boolean DebugMode;
}
