/*
 * Holds one queued log line and the offline file tag it is stored under if sending fails.
 */
package com.zenrevik.analytics.event.log;

class LogEntry {
    private String message;
    private String tag;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
