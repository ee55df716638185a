package com.drarenor.log4j.layout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.core.util.Throwables;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules that both layouts rest on. Each subclass lays out events through its own layout,
 * set up with CUSTOM_CONTENT_KEYS.
 */
public abstract class JsonLayoutRules {
    protected static final String CUSTOM_CONTENT_KEYS = "a, b,d,,";

    /** Lays out one event with this MDC and throwable (null for none) and returns the text. */
    protected abstract String layOut(Map<String, String> mdc, Throwable thrown);

    /** What the layout keeps in customContent from an MDC of a=1, b=2 and c=3. */
    protected abstract Map<String, String> expectedCustomContent();

    /** The MDC of an event that the tests lay out through the example's configuration. */
    protected static Map<String, String> configuredMdc() {
        Map<String, String> mdc = new HashMap<>();
        mdc.put("PtxId", "ptx-1");
        mdc.put("orderId", "A-1");
        return mdc;
    }

    /** Checks the line that the example's configuration writes for a WARN "hello" with configuredMdc(). */
    protected static void assertConfiguredLine(String line, String source) {
        JSONObject json = JSON.parseObject(line);
        assertEquals("app-1", json.getString("appId"));
        assertEquals(source, json.getString("source"));
        assertEquals("ptx-1", json.getString("traceId"));
        assertEquals(Collections.singletonMap("orderId", "A-1"), json.getJSONObject("customContent"));
        assertEquals("WARN", json.getString("level"));
        assertEquals("hello", json.getString("message"));
    }

    private JSONObject json(Map<String, String> mdc, Throwable thrown) {
        String line = layOut(mdc, thrown);
        assertEquals("one line, ended by its only newline", line.length() - 1, line.indexOf('\n'));
        return JSON.parseObject(line);
    }

    @Test
    public void traceIdIsANonEmptyPtxIdElseAFreshId() {
        assertEquals("ptx-1", json(Collections.singletonMap("PtxId", "ptx-1"), null).getString("traceId"));
        String fromEmptyPtxId = json(Collections.singletonMap("PtxId", ""), null).getString("traceId");
        String fromEmptyMdc = json(Collections.emptyMap(), null).getString("traceId");
        for (String traceId : Arrays.asList(fromEmptyPtxId, fromEmptyMdc)) {
            assertTrue(traceId, traceId.matches("[0-9a-f]{32}"));
        }
        assertNotEquals(fromEmptyPtxId, fromEmptyMdc);
    }

    @Test
    public void customContentHoldsTheListedKeysThatTheMdcHas() {
        Map<String, String> mdc = new HashMap<>();
        mdc.put("a", "1");
        mdc.put("b", "2");
        mdc.put("c", "3");
        assertEquals(expectedCustomContent(), json(mdc, null).getJSONObject("customContent"));
    }

    @Test
    public void missingMdcFieldsTakeTheirDefaults() {
        JSONObject json = json(Collections.singletonMap("PtxId", "ptx-1"), null);
        assertEquals("0", json.getString("timeConsume"));
        assertEquals("0", json.getString("paramSize"));
        for (String field : Arrays.asList("spanId", "nodeType", "type", "nodeId", "currentNodeSpanId", "throwable")) {
            assertEquals(field, "", json.getString(field));
        }
    }

    @Test
    public void stackTraceIsJoinedIntoThrowable() {
        Exception thrown = new IllegalStateException("boom", new RuntimeException("cause"));
        String throwable = json(Collections.emptyMap(), thrown).getString("throwable");
        assertEquals(Throwables.toStringList(thrown), Arrays.asList(throwable.split(System.lineSeparator())));
    }
}
