package com.drarenor.example;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Does the application's part: puts MDC values, then logs a message and an exception through
 * Log4j 2 (log4j2.xml) and through SLF4J with Logback (logback.xml).
 */
public class Example {
    public static void main(String[] args) {
        String[][] mdc = {{"PtxId", "ptx-42"}, {"spanId", "0.1"}, {"nodeId", "node-7"},
                {"timeConsume", "15"}, {"orderId", "A-1001"}};
        Exception exception = new IllegalStateException("payment refused");
        for (String[] entry : mdc) {
            ThreadContext.put(entry[0], entry[1]);
            MDC.put(entry[0], entry[1]);
        }

        org.apache.logging.log4j.Logger log4jLogger = LogManager.getLogger(Example.class);
        log4jLogger.info("order {} placed", "A-1001");
        log4jLogger.error("order failed", exception);

        org.slf4j.Logger slf4jLogger = LoggerFactory.getLogger(Example.class);
        slf4jLogger.info("order {} placed", "A-1001");
        slf4jLogger.error("order failed", exception);
    }
}
