/*
 * Produces the same one-line JSON records for Logback events as the Log4j layout, reusing its
 * DWJsonLogInfo record and Log4j's throwable formatter. Logback configures the layout through the
 * setters before doLayout is called for each event. doLayout reads the MDC map, resolves the trace
 * id and copies the configured MDC keys into custom content. It then flattens any throwable and
 * serializes the record with fastjson.
 */
package com.drarenor.logback.layout;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.LayoutBase;

import com.alibaba.fastjson.JSON;
import com.drarenor.log4j.layout.DWJsonLogInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.core.util.Throwables;

public class DWLogbackJsonLayout extends LayoutBase<ILoggingEvent> {

    private String appId;
    private String appName;
    private String source;
    /**
     * This list starts empty, so no MDC values are copied unless setCustomContentKeyList is
     * called.
     */
    private List<String> customContentKeyList = new ArrayList<>();

    @Override
    public String doLayout(ILoggingEvent event) {
        //Add MDC map
        Map<String, String> contextDataMap = event.getMDCPropertyMap();

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(event.getTimeStamp()));
        Map<String, String> customContent = new HashMap<>();
        String traceId;
        // Same rules as the Log4j layout: a non-empty PtxId is used, otherwise a random id is
        // made. Custom content is taken only from a non-empty MDC map, and null values are
        // skipped.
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
        if(event.getThrowableProxy() != null) {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            // The proxy is cast to ThrowableProxy to reach the original Throwable. Its stack-trace
            // lines are then joined with the platform separator, with no trailing separator.
            for (String s : Throwables.toStringList(((ThrowableProxy) event.getThrowableProxy()).getThrowable())) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(System.getProperty("line.separator"));
                }
                sb.append(s);
            }
            throwable = sb.toString();
        }

        String spanId = contextDataMap.getOrDefault("spanId", "");
        String nodeType = contextDataMap.getOrDefault("nodeType", "");
        String type = contextDataMap.getOrDefault("nodeType", "");
        String nodeId = contextDataMap.getOrDefault("nodeId", "");
        String currentNodeSpanId = contextDataMap.getOrDefault("currentNodeSpanId", "");
        // Defaults match the Log4j layout: empty strings, and "0" for timeConsume and paramSize.
        String timeConsume = contextDataMap.getOrDefault("timeConsume", "0");
        String paramSize = contextDataMap.getOrDefault("paramSize", "0");
        String message = event.getFormattedMessage();

        DWJsonLogInfo dwJsonLogInfo = new DWJsonLogInfo();

        dwJsonLogInfo.setAppId(appId);
        dwJsonLogInfo.setAppName(appName);
        dwJsonLogInfo.setSource(source);
        dwJsonLogInfo.setTime(time);
        dwJsonLogInfo.setThread(event.getThreadName());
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

        return JSON.toJSONString(dwJsonLogInfo) + "\n";
    }

    /**
     * These are the setters for the fixed fields; a field that is never set stays null in every
     * record.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Unlike the Log4j factory, this trims each entry and drops blank ones, so " a, ,b " becomes
     * keys "a" and "b". The argument must be non-null, because split is called on it directly.
     */
    public void setCustomContentKeyList(String customContentKeyList) {
        this.customContentKeyList = Arrays.stream(customContentKeyList.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * The same 32-hex-character id as the Log4j layout: a random UUID without its hyphens.
     */
    private String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
