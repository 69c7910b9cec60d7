/*
 * Holds the settings an event bus is built from, each package-private field starting at the
 * default set on its declaration. The getters resolve unset settings at call time: a logger or
 * main-thread support that was set wins, and otherwise a fallback is chosen.
 */
package app.eventbus;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import meta.SubscriberInfoIndex;
import platform.AndroidEnvironment;

public class EventBusBuilder {
	/**
	 * One cached thread pool shared by every builder that is not given its own executor.
	 */
	private final static ExecutorService DEFAULT_EXECUTOR = Executors
			.newCachedThreadPool();

	boolean ignoreGeneratedIndex;
	boolean strictMethodVerification;
	boolean sendNoSubscriberEvent;
	boolean throwSubscriberException = true;
	boolean logSubscriberExceptions = true;
	boolean logNoSubscriberMessages = true;
	boolean sendSubscriberExceptionEvent = true;
	boolean eventInheritance = true;
	List<SubscriberInfoIndex> subscriberInfoIndexes;
	Logger logger;
	MainThreadSupport mainThreadSupport;
	ExecutorService executorService;

	EventBusBuilder() {
		executorService = DEFAULT_EXECUTOR;
	}

	Logger getLogger() {
		if (logger != null) {
			return logger;
		} else {
			return Logger.Default.getDefault();
		}
	}

	/**
	 * Returns null when no main looper can be obtained, so callers must handle having no
	 * main-thread support.
	 */
	MainThreadSupport getMainThreadSupport() {
		if (mainThreadSupport != null) {
			return mainThreadSupport;
		} else if (AndroidEnvironment.isAvailable()) {
			Object looperOrNull = mainLooperOrNull();
			return looperOrNull == null ? null
					: new MainThreadSupport.Async((Looper) looperOrNull);
		} else {
			return null;
		}
	}

	static Object mainLooperOrNull() {
		try {
			return Looper.getMainLooper();
		} catch (RuntimeException e) {
			// No usable main looper
			return null;
		}
	}
}
