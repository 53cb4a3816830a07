package com.brarinor.base.open.sdk.util;

public class OpenConstant {
	// SKELETON
	public static final String SHARE_LOCAL_PATH = "";
	public static final String SHARE_IMAGE_NAME = "";
}
