package com.cyvero.xzg;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
