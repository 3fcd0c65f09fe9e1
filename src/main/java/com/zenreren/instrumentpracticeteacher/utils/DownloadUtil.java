/*
 * Declares a class that has no fields, methods or constructors of its own.
 */
package com.zenreren.instrumentpracticeteacher.utils;

public class DownloadUtil {
}
