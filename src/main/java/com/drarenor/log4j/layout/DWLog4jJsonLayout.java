/*
 * Formats each Log4j 2 event as one line of JSON for a log shipper. The plugin factory builds the
 * layout from configuration attributes and turns a comma-separated key string into the list of
 * context keys to copy. toSerializable then reads the event's context data and picks or generates
 * a trace id. It flattens any throwable into text, fills a DWJsonLogInfo record with the fixed
 * application fields plus per-event values, and serializes the record with fastjson. The layout's
 * fields are set once at construction and are only read afterwards.
 */
package com.drarenor.log4j.layout;

import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.util.Throwables;

@Plugin(name = "DWLog4jJsonLayout", category = "Core", elementType = "layout", printObject = true)
public class DWLog4jJsonLayout extends AbstractStringLayout {
    /**
     * These three values are copied unchanged into every record; they come from the appId, appName
     * and source attributes.
     */
    private final String appId;
    private final String appName;
    private final String source;
    /**
     * Context-data keys whose values are copied into the record's customContent map; the list is
     * empty when no keys were configured.
     */
    private final List<String> customContentKeyList;

    protected DWLog4jJsonLayout(Charset charset, String appId, String appName, String source, List<String> customContentKeyList) {
        super(charset);
        this.appId = appId;
        this.appName = appName;
        this.source = source;
        this.customContentKeyList = customContentKeyList;
    }

    @PluginFactory
    public static DWLog4jJsonLayout createLayout(@PluginAttribute(value = "charset", defaultString = "UTF-8") Charset charset,
                                                 @PluginAttribute("appId") String appId,
                                                 @PluginAttribute("appName") String appName,
                                                 @PluginAttribute("source") String source,
                                                 @PluginAttribute("customContentKey") String customContentKey) {
        // A null or empty attribute leaves an empty list, so no custom content is copied.
        // Otherwise the split is on commas with no trimming: "a,b" gives keys "a" and "b", but "a,
        // b" gives "a" and " b", and the second key must match a context key with its leading
        // space.
        List<String> customContentKeyList = new ArrayList<>();
        if (null != customContentKey && customContentKey.length() != 0) {
            customContentKeyList = Arrays.asList(customContentKey.split(","));
        }
        return new DWLog4jJsonLayout(charset, appId, appName, source, customContentKeyList);
    }

    @Override
    public String toSerializable(LogEvent event) {
        //Add MDC map
        Map<String, String> contextDataMap = event.getContextData().toMap();

        // The time is formatted in the JVM's default time zone to millisecond precision. A new
        // formatter on each call keeps SimpleDateFormat instances from being shared across threads
        // that log at the same time.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(event.getTimeMillis()));
        Map<String, String> customContent = new HashMap<>();
        String traceId;
        // The trace id comes from the PtxId context entry when it is present and non-empty;
        // otherwise a fresh random id is made, so events without PtxId each get their own trace
        // id. Custom content is gathered only when context data exists, and keys whose value is
        // null are left out.
        if (!contextDataMap.isEmpty()) {
            String ptxId = contextDataMap.get("PtxId");
            if (ptxId != null && !"".equals(ptxId)) {
                traceId = ptxId;
            } else {
                traceId = getUUID();
            }
            customContentKeyList.forEach(key -> {
                if (Objects.nonNull(contextDataMap.get(key))) {
                    customContent.put(key, contextDataMap.get(key));
                }
            });
        } else {
            traceId = getUUID();
        }

        String throwable = "";
        if(event.getThrown() != null) {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            // Stack-trace lines are joined with the platform line separator and no trailing
            // separator, so lines X and Y give X, separator, Y. With no throwable the field stays
            // an empty string.
            for (String s : Throwables.toStringList(event.getThrown())) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(System.getProperty("line.separator"));
                }
                sb.append(s);
            }
            throwable = sb.toString();
        }

        // Missing tracing entries default to empty strings, while timeConsume and paramSize
        // default to "0".
        String spanId = contextDataMap.getOrDefault("spanId", "");
        String nodeType = contextDataMap.getOrDefault("nodeType", "");
        String type = contextDataMap.getOrDefault("nodeType", "");
        String nodeId = contextDataMap.getOrDefault("nodeId", "");
        String currentNodeSpanId = contextDataMap.getOrDefault("currentNodeSpanId", "");
        String timeConsume = contextDataMap.getOrDefault("timeConsume", "0");
        String paramSize = contextDataMap.getOrDefault("paramSize", "0");
        String message = event.getMessage().getFormattedMessage();

        DWJsonLogInfo dwJsonLogInfo = new DWJsonLogInfo();

        dwJsonLogInfo.setAppId(appId);
        dwJsonLogInfo.setAppName(appName);
        dwJsonLogInfo.setSource(source);
        dwJsonLogInfo.setTime(time);
        dwJsonLogInfo.setThread(event.getThreadName());
        // The appender value is a fixed label and is not taken from the Log4j appender that uses
        // this layout.
        dwJsonLogInfo.setAppender("business-log-logstash");
        dwJsonLogInfo.setTraceId(traceId);
        dwJsonLogInfo.setSpanId(spanId);
        dwJsonLogInfo.setLevel(event.getLevel().toString());
        dwJsonLogInfo.setLoggerName(event.getLoggerName());
        dwJsonLogInfo.setNodeType(nodeType);
        dwJsonLogInfo.setType(type);
        dwJsonLogInfo.setNodeId(nodeId);
        dwJsonLogInfo.setCurrentNodeSpanId(currentNodeSpanId);
        dwJsonLogInfo.setTimeConsume(timeConsume);
        dwJsonLogInfo.setParamSize(paramSize);
        dwJsonLogInfo.setCustomContent(customContent);
        dwJsonLogInfo.setMessage(message);
        dwJsonLogInfo.setThrowable(throwable);

        // The trailing newline ends each record, so consumers can read one JSON object per line.
        return JSON.toJSONString(dwJsonLogInfo) + "\n";
    }

    /**
     * A random UUID with its four hyphens removed, which gives 32 hex characters.
     */
    private String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
