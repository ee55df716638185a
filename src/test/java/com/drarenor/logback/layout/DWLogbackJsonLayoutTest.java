/*
 * Runs the shared JsonLayoutRules checks against a DWLogbackJsonLayout made with its no-argument
 * constructor and given CUSTOM_CONTENT_KEYS. It also encodes an event through the encoder of the
 * CONSOLE appender that logback.xml sets up, then checks the resulting line.
 */
package com.drarenor.logback.layout;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.OutputStreamAppender;

import com.drarenor.log4j.layout.JsonLayoutRules;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class DWLogbackJsonLayoutTest extends JsonLayoutRules {
    private final DWLogbackJsonLayout layout = new DWLogbackJsonLayout();

    {
        layout.setCustomContentKeyList(CUSTOM_CONTENT_KEYS);
    }

    @Test
    public void logbackXmlSetsUpTheLayout() {
        // The cast holds only when SLF4J is bound to Logback, as it is for this test setup.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        OutputStreamAppender<ILoggingEvent> appender =
                (OutputStreamAppender<ILoggingEvent>) context.getLogger(Logger.ROOT_LOGGER_NAME).getAppender("CONSOLE");
        // The encoder returns bytes, which are decoded as UTF-8 before the JSON is checked.
        assertConfiguredLine(new String(appender.getEncoder().encode(event(configuredMdc(), null)), StandardCharsets.UTF_8), "logback");
    }

    @Override
    protected String layOut(Map<String, String> mdc, Throwable thrown) {
        return layout.doLayout(event(mdc, thrown));
    }

    @Override
    protected Map<String, String> expectedCustomContent() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "2");
        return expected;
    }

    private static ILoggingEvent event(Map<String, String> mdc, Throwable thrown) {
        Logger logger = (Logger) LoggerFactory.getLogger("test");
        // The trailing null is the argument array, so "hello" is logged as is, with no placeholder
        // substitution.
        LoggingEvent event = new LoggingEvent(Logger.class.getName(), logger, Level.WARN, "hello", thrown, null);
        // Sets the event's MDC straight from the given map instead of taking it from the current
        // thread's MDC.
        event.setMDCPropertyMap(mdc);
        return event;
    }
}
