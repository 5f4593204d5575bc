package com.android.logger;

/**
 * Passes only the message text on to the next node; priority, tag and throwable are dropped.
 */
public class MessageOnlyLogFilter implements LogNode {

    private LogNode mNext;

    public void setNext(LogNode node) {
        mNext = node;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (mNext != null) {
            mNext.println(Log.INFO, null, msg, null);
        }
    }
}
