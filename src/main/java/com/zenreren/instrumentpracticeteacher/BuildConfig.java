package com.zenreren.instrumentpracticeteacher;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
