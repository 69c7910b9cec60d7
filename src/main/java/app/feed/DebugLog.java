/*
 * Prefixes log text with the file and method of the code that called logDebug or logError, and
 * writes it to logcat only while APP.debug is true.
 */
package app.feed;

import android.util.Log;

import info.telnedor.app.APP;

public class DebugLog {
    public static String formatMessage(String content) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Frame 4 is taken as the caller of logDebug or logError; reached any other way, a
        // different frame is named.
        StackTraceElement stackTraceElement = stackTraceElements[4];
        String fileName = stackTraceElement.getFileName().replace(".java", "");
        String methodName = stackTraceElement.getMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(fileName);
        sb.append("::");
        sb.append(methodName);
        sb.append("]");
        sb.append(content);

        return sb.toString();
    }

    public static final void logDebug(String message) {
        if (APP.debug)
            Log.d("", formatMessage(message));
    }

    public static final void logError(String message) {
        if (APP.debug)
            Log.e("", formatMessage(message));
    }
}
