/*
 * Installs itself once as the process-wide default handler for uncaught exceptions and keeps the
 * handler it replaced. On a crash it logs a line, writes the stack trace to a timestamped file,
 * and then passes the crash to the kept handler.
 */
package com.garrilor.goform.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception's stack trace to files/crash/crash-<time>.log in the app's
 * private storage, then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler sInstance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	/**
	 * A second call keeps the first previous handler, so the chain never points back at itself.
	 */
	public void init(Context context) {
		// The context is needed later for the files directory. init must run before a crash;
		// otherwise saving fails and the crash is only passed on.
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		GoLog.e("CrashHandler", "uncaught exception in " + thread.getName() + ": " + ex);
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		PrintWriter writer = null;
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			// If the directory can neither be found nor made, the trace is not written, but the
			// crash is still passed on.
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-"
					+ System.currentTimeMillis() + ".log")));
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
