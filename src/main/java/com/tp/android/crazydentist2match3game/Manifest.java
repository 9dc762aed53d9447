/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.tp.android.crazydentist2match3game;

public final class Manifest
{
public static final class permission
{
public static final java.lang.String C2D_MESSAGE="com.tp.android.crazydentist2match3game.permission.C2D_MESSAGE";
}
}
