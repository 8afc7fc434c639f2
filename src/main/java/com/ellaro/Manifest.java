/*
 * Holds the app's custom permission names as string constants, grouped in the nested permission
 * class so code can reference them.
 */
package com.ellaro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String ACCESS_DOWNLOAD_MANAGER="com.ellaro.permission.ACCESS_DOWNLOAD_MANAGER";
    public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.ellaro.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
    public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.ellaro.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
  }
}
