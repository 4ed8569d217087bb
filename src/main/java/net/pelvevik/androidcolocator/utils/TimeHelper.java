package net.pelvevik.androidcolocator.utils;

import android.content.Context;

import com.instacart.library.truetime.TrueTimeRx;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

/**
 * Network time from TrueTime, refreshed against time.google.com at most once an hour.
 */
public class TimeHelper {

	private static boolean initialised = false;

	private static long timeOfLastCheck = 0;

	/**
	 * One hour in milliseconds.
	 */
	private static final long TIME_BETWEEN_CHECKS = 3600000;

	private TimeHelper() {

	}

	private static void init(Context context) {

		// Runs asynchronously on the IO scheduler, so the first getTime callers may have to wait.
		TrueTimeRx.build()
				.withSharedPreferences(context)
				.initializeRx("time.google.com")
				.subscribeOn(Schedulers.io())
				.subscribe(new Consumer<Date>() {

					@Override
					public void accept(@NonNull Date date) {

						ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.TIMER.toString(),
								"TrueTime was initialized and we have a time: " + date);

						initialised = true;
						timeOfLastCheck = date.getTime();
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(@NonNull Throwable throwable) {

						ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.TIMER.toString(),
								"TrueTime failed");

						// A failed attempt also ends the wait in getTime, which then returns -1.
						initialised = true;

					}

				});

	}

	public static long getTime(Context context) {

		long result;

		// Loops every 10 ms until TrueTime is ready or an attempt has failed. This blocks the
		// caller until the time server answers or the attempt times out.
		while (true) {

			try {

				long now = TrueTimeRx.now().getTime();

				// Checks after the first set the mark to now before init starts, so only one
				// refresh runs per hour.
				if (timeOfLastCheck + TIME_BETWEEN_CHECKS < now) {

					timeOfLastCheck = now;
					init(context);
				}

				result = now;
				break;

			} catch (IllegalStateException e) {

				ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.TIMER.toString(),
						"TrueTime init required");

				init(context);

				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.TIMER.toString(),
							"TrueTime thread sleep failed", ex);
				}

				// Once initialised or failed, a failure here returns -1 instead of waiting.
				if (initialised) {

					ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.TIMER.toString(),
							"TrueTime went WRONG");
					result = -1;
					break;

				}

			}
		}

		return result;

	}
}
