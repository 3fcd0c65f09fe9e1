package com.zenreren.instrumentpracticeteacher.utils;

import java.util.WeakHashMap;

/**
 * A WeakHashMap under the name the application's activity map uses.
 */
public class MyWeakHashMap<K, V> extends WeakHashMap<K, V> {
}
