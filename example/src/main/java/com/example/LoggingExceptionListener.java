package com.example;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.citrus.extension.rpc.ExceptionListener;

/**
 * Logs each failure of an RPC call and keeps the last one.
 */
public class LoggingExceptionListener implements ExceptionListener {
    private static final Logger log = LoggerFactory.getLogger(LoggingExceptionListener.class);

    /**
     * volatile so getLast on another thread sees the latest failure; earlier ones are overwritten.
     */
    private volatile Throwable  last;

    public void onException(Throwable e) {
        last = e;
        // Logs only the message, without the stack trace.
        log.warn("RPC call failed: " + e.getMessage());
    }

    public Throwable getLast() {
        return last;
    }
}
