package com.android.logger;

/**
 * A node that receives log messages.
 */
public interface LogNode {

    /**
     * Called when a log message has been received.
     *
     * @param priority The priority of the message
     * @param tag      The tag of the message
     * @param msg      The message to log.
     * @param tr       (optional) Throwable attached to the message.
     */
    void println(int priority, String tag, String msg, Throwable tr);
}
