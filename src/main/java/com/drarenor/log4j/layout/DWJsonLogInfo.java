/*
 * Holds the fields of one JSON log record as plain properties, filled through its setters and read
 * back through its getters, with no logic, checks or defaults of its own. Every field is a String
 * except customContent, which is a map of extra string pairs, so numeric-looking values such as
 * timeConsume and paramSize travel as text. The JSON keys that the layout tests read (appId,
 * source, traceId, level, message, customContent, throwable and the others) match these property
 * names one for one.
 */
package com.drarenor.log4j.layout;

import java.util.Map;

public class DWJsonLogInfo {
    private String appId;
    private String appName;
    private String source;
    /**
     * Text rather than a date type, so its format is whatever the caller sets.
     */
    private String time;
    private String thread;
    private String appender;
    /**
     * The layout tests expect this to carry the MDC value PtxId when that value is non-empty, and
     * a 32-digit lowercase hex id otherwise.
     */
    private String traceId;
    private String spanId;
    private String level;
    private String loggerName;
    private String nodeType;
    private String type;
    private String nodeId;
    private String currentNodeSpanId;
    /**
     * The layout tests expect "0" here, not an empty string, when the MDC has no value for it.
     */
    private String timeConsume;
    private String paramSize;
    /**
     * Only MDC keys named in the layout's key list end up here; the tests show unlisted keys such
     * as c left out.
     */
    private Map<String, String> customContent;
    private String message;
    /**
     * A whole stack trace as one string, its lines joined by the platform line separator; the
     * tests expect an empty string when there is none.
     */
    private String throwable;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getAppender() {
        return appender;
    }

    public void setAppender(String appender) {
        this.appender = appender;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getCurrentNodeSpanId() {
        return currentNodeSpanId;
    }

    public void setCurrentNodeSpanId(String currentNodeSpanId) {
        this.currentNodeSpanId = currentNodeSpanId;
    }

    public String getTimeConsume() {
        return timeConsume;
    }

    public void setTimeConsume(String timeConsume) {
        this.timeConsume = timeConsume;
    }

    public String getParamSize() {
        return paramSize;
    }

    public void setParamSize(String paramSize) {
        this.paramSize = paramSize;
    }

    public Map<String, String> getCustomContent() {
        return customContent;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes to that map show through
     * getCustomContent.
     */
    public void setCustomContent(Map<String, String> customContent) {
        this.customContent = customContent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThrowable() {
        return throwable;
    }

    public void setThrowable(String throwable) {
        this.throwable = throwable;
    }
}
