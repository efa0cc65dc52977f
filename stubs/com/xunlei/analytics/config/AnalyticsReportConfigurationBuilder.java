// Stand-in for the Hubble analytics report settings builder (com.xunlei.analytics), which no
// registry here serves. The settings are about uploading to the vendor's servers, and the stand-in
// HubbleAgent uploads nothing, so they are taken and not kept.
package com.xunlei.analytics.config;

public class AnalyticsReportConfigurationBuilder {

    public AnalyticsReportConfigurationBuilder reportCheckInterval(int intervalMillis) {
        return this;
    }

    public AnalyticsReportConfigurationBuilder batchUploadCount(int count) {
        return this;
    }

    public AnalyticsReportConfigurationBuilder reportRetryCount(int count) {
        return this;
    }

    public AnalyticsReportConfigurationBuilder deleteExpirationDayTime(int millis) {
        return this;
    }

    public AnalyticsReportConfigurationBuilder uploadInWifiOnly(boolean wifiOnly) {
        return this;
    }

    public Configuration build() {
        return new Configuration();
    }

    /** The settings built, as HubbleAgent.setReportConfiguration takes them. */
    public static final class Configuration {
        Configuration() {
        }
    }
}
