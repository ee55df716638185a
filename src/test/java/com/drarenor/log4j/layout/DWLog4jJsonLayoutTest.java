/*
 * Runs the shared JsonLayoutRules checks against a Log4j 2 layout built directly through
 * createLayout with UTF-8 and CUSTOM_CONTENT_KEYS. It also checks that log4j2.xml loads the same
 * layout type for its Console appender. Each check builds a WARN "hello" event from a given MDC
 * and throwable and serializes it.
 */
package com.drarenor.log4j.layout;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.util.SortedArrayStringMap;
import org.junit.Test;

public class DWLog4jJsonLayoutTest extends JsonLayoutRules {
    private final DWLog4jJsonLayout layout = DWLog4jJsonLayout.createLayout(StandardCharsets.UTF_8, "app-1", "demo", "test", CUSTOM_CONTENT_KEYS);

    @Test
    public void log4j2XmlFindsTheLayoutByItsPluginName() {
        // false asks for the current context rather than a caller-specific one; the cast to the
        // core LoggerContext is what gives access to the loaded configuration.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // Fails with a cast error if the Console appender in log4j2.xml uses any other layout
        // type.
        DWLog4jJsonLayout configured = (DWLog4jJsonLayout) context.getConfiguration().getAppender("Console").getLayout();
        assertConfiguredLine(configured.toSerializable(event(configuredMdc(), null)), "log4j2");
    }

    @Override
    protected String layOut(Map<String, String> mdc, Throwable thrown) {
        return layout.toSerializable(event(mdc, thrown));
    }

    @Override
    protected Map<String, String> expectedCustomContent() {
        // Only a is expected, whereas the Logback test expects both a and b from the same key list
        // "a, b,d,,".
        return Collections.singletonMap("a", "1");
    }

    private static LogEvent event(Map<String, String> mdc, Throwable thrown) {
        // The MDC is copied into a SortedArrayStringMap because Log4j events hold context data in
        // that form; a null thrown gives an event with no exception.
        return Log4jLogEvent.newBuilder().setLoggerName("test").setLevel(Level.WARN)
                .setMessage(new SimpleMessage("hello")).setContextData(new SortedArrayStringMap(mdc))
                .setThrown(thrown).build();
    }
}
