/*
 * Declares one permission name as a compile-time string constant for this package.
 */
package com.ralsaro.cyberswiper;

public final class Manifest {
    public static final class permission { public static final String C2D_MESSAGE="com.ralsaro.cyberswiper.permission.C2D_MESSAGE"; };
}
