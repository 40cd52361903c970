package com.brimelor.diabetes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.brimelor.diabetes";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "diabetesFlavour";
	public static final int VERSION_CODE = 35;
	public static final String VERSION_NAME = "2.21";
}
