/*
 * Forwards messages to android.util.Log only while CoLocator.isDebugging() is true, choosing the
 * Log method by level; both overloads behave the same, one also passing an exception, so nothing
 * is logged at all in non-debug builds.
 */
package net.pelvevik.androidcolocator.utils;

import android.util.Log;

import net.pelvevik.androidcolocator.CoLocator;

public class ColoLogger {

	public static void logIfDebugging(LogLevel level, String tag, String message) {

		if (CoLocator.isDebugging()) {

			switch (level) {

				case INFO:
					Log.i(tag, message);
					break;

				case WARN:
					Log.w(tag, message);
					break;

				case ERROR:
					Log.e(tag, message);
					break;

				case VERBOSE:
					Log.v(tag, message);
					break;

				default:
					break;
			}

		}

	}

	public static void logIfDebugging(LogLevel level, String tag, String message, Exception exception) {

		if (CoLocator.isDebugging()) {

			switch (level) {

				case INFO:
					Log.i(tag, message, exception);
					break;

				case WARN:
					Log.w(tag, message, exception);
					break;

				case ERROR:
					Log.e(tag, message, exception);
					break;

				case VERBOSE:
					Log.v(tag, message, exception);
					break;

				default:
					break;
			}

		}

	}

}
