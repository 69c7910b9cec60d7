package app.eventbus;

import java.util.logging.Level;

public interface Logger {
    void log(Level level, String msg);

    void log(Level level, String msg, Throwable th);

    /** Logs through java.util.logging, which Android sends to logcat. */
    class Default implements Logger {
        private static final Default INSTANCE = new Default();
        private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("EventBus");

        public static Logger getDefault() {
            return INSTANCE;
        }

        @Override
        public void log(Level level, String msg) {
            logger.log(level, msg);
        }

        @Override
        public void log(Level level, String msg, Throwable th) {
            logger.log(level, msg, th);
        }
    }
}
