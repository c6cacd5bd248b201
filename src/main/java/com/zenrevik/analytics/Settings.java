/*
 * Carries analytics options from a Builder to Tracker.init, which hands them to
 * AnalyticsConfig.init to copy into static configuration. appId and buildTag have no builder
 * setter and are set through the builder's public fields. The builder's debugEnabled starts false,
 * while AnalyticsConfig starts true until init copies this value.
 */
package com.zenrevik.analytics;

import com.zenrevik.analytics.utils.StringMatcher;

public class Settings {
    public String productName;
    public String channel;
    public boolean debugEnabled;
    public String uploadUrl;
    public StringMatcher reporter;
    public String appId;
    public String buildTag;

    /**
     * Copies the builder's values, so later setter calls on the same builder leave this instance
     * unchanged.
     */
    private Settings(Builder builder) {
        this.productName = builder.productName;
        this.channel = builder.channel;
        this.debugEnabled = builder.debugEnabled;
        this.uploadUrl = builder.uploadUrl;
        this.appId = builder.appId;
        this.reporter = builder.reporter;
        this.buildTag = builder.buildTag;
    }

    /**
     * Each setter returns the same builder so calls can be chained before build.
     */
    public static class Builder {
        public String appId;
        public String buildTag;
        private String channel;
        private String productName;
        private String uploadUrl;
        private boolean debugEnabled;
        private StringMatcher reporter;

        public Builder setReporter(StringMatcher reporter) {
            this.reporter = reporter;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        /**
         * Each call builds a new Settings from the builder's current values.
         */
        public Settings build() {
            return new Settings(this);
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }
    }
}
