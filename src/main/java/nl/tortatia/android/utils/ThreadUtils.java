package nl.tortatia.android.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	/**
	 * Runs the action at once on the main thread. From any other thread it is posted to the main
	 * looper, and this returns before it runs.
	 */
	public static void runOnUiThread(Runnable action) {
		final Thread mainThread = Looper.getMainLooper().getThread();
		final Thread currentThread = Thread.currentThread();

		if (currentThread != mainThread) {
			// not in main thread, post runnable to mainThread and return
			new Handler(Looper.getMainLooper()).post(action);
		} else {
			// we're in main thread, just run the code directly
			action.run();
		}
    }
}
