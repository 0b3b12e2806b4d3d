/*
 * Exposes the app's custom push-message permission name as a constant for use in code.
 */
package com.ralvarix.jilocker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ralvarix.jilocker.permission.JPUSH_MESSAGE";
  }
}
