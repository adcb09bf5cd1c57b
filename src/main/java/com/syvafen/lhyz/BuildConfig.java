package com.syvafen.lhyz;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
