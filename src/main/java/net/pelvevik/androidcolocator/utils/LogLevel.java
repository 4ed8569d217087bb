/*
 * Severity understood by ColoLogger, each mapped to the matching Log method.
 */
package net.pelvevik.androidcolocator.utils;

public enum LogLevel {

	INFO,
	WARN,
	ERROR,
	VERBOSE

}
