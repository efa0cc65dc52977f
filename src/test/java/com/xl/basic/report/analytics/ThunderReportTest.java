/*
 * Runs with the manifest's application, so reporting is set up as at app start, and starts a local
 * backend before each test. Events are sent through ThunderReport, and the tests then poll. Kibana
 * reports are looked up by attribute in the reports the backend stored, and Hubble events are
 * found in the log. await drains the main looper between checks and fails after 15 s. The
 * interceptor and filter test removes both in finally, so later tests see unfiltered reporting.
 */
package com.xl.basic.report.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallerel.android.data.local.MmkvHelper;
import com.dallerel.android.report.PhoneReporter;
import com.xl.basic.report.analytics.kibana.KibanaEventFilter;
import com.xl.basic.report.analytics.kibana.OverseaKibanaReport;
import com.xunlei.analytics.HubbleAgent;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Reporting as the app start sets it up (the manifest's application runs first): events reach
 * Hubble (its stand-in writes them to the log in debug mode) and Kibana (the backend stand-in
 * keeps the posted reports, the GAID report among them); filtered events do not; caught exceptions reach both crash backends.
 */
@RunWith(RobolectricTestRunner.class)
public class ThunderReportTest {

    /**
     * Set before each test; findKibanaReport reads the reports it has stored.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        HubbleAgent.setDebugMode(true);
        // Clearing the log lets hubbleGot and the crash checks see only this test's entries.
        ShadowLog.clear();
    }

    @Test
    public void eventGetsTheCommonParamsAndReachesHubbleAndKibana() throws Exception {
        assertTrue(ThunderReport.isInited());

        ThunderReport.reportEventToAll(HubbleEventBuilder.build("teenpatti_test", "report_all"));

        JSONObject report = new JSONObject(awaitKibanaReport("report_all"));
        JSONObject ext = report.getJSONObject("ext_data");
        assertEquals("teenpatti_test", report.getString("event_name"));
        // The attribute passed to build comes first in the attributes array.
        assertEquals("report_all", report.getJSONArray("attributes").getString(0));
        assertFalse(ext.optString("tp_channelid").isEmpty());
        assertFalse(ext.optString("tp_deviceid").isEmpty());
        assertTrue(hubbleGot("report_all"));
    }

    @Test
    public void gaidReportReachesKibanaAndIsNotOwedAgain() throws Exception {
        PhoneReporter.tryReportGaid(RuntimeEnvironment.getApplication());

        awaitKibanaReport("gaid_report");
        // The flag counts as true when absent, so the wait ends only once false has been stored.
        await(() -> !MmkvHelper.INSTANCE.kv().getBoolean("should_report_gaid", true));
    }

    @Test
    public void interceptedOrKibanaFilteredEventsAreNotReported() throws Exception {
        // Drops only events whose attribute1 is intercepted, which must keep them from both
        // backends.
        ReportInterceptor interceptor = event -> "intercepted".equals(event.getExtraData().get("attribute1"));
        KibanaEventFilter filter = KibanaEventFilter.getInstance();
        // The strategy and white list are set so that category_b is held back from Kibana only,
        // while white_listed still passes.
        filter.updateStrategy(new JSONObject("{\"a\":true,\"b\":false}"));
        filter.updateWhiteList(new JSONArray("[\"white_listed\"]"));
        ThunderReport.addInterceptor(interceptor);
        OverseaKibanaReport.getInstance().setEventFilter(filter);
        try {
            ThunderReport.reportEventToAll(HubbleEventBuilder.build("teenpatti_test", "intercepted"));
            ThunderReport.reportEventToAll(HubbleEventBuilder.build("teenpatti_test", "category_b"));
            ThunderReport.reportEventToAll(HubbleEventBuilder.build("teenpatti_test", "white_listed"));

            // Kibana events go out in order on one report thread: once the last is kept, the
            // others would have been too.
            awaitKibanaReport("white_listed");
            assertFalse(kibanaGot("intercepted"));
            assertFalse(kibanaGot("category_b"));
            assertFalse(hubbleGot("intercepted"));
            assertTrue("the Kibana filter leaves Hubble alone", hubbleGot("category_b"));
        } finally {
            ThunderReport.removeInterceptor(interceptor);
            OverseaKibanaReport.getInstance().setEventFilter(null);
        }
    }

    @Test
    public void caughtExceptionReachesBothCrashBackends() {
        Throwable caught = new IllegalStateException("caught in the app");

        ThunderReport.postCatchedException(caught);

        // Matched by identity, so the same Throwable object must be logged under each tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.throwable == caught));
        assertTrue(ShadowLog.getLogsForTag("CrashReport").stream().anyMatch(l -> l.throwable == caught));
    }

    private boolean hubbleGot(String attribute1) {
        // Matches on the logged text: the event name followed by a space, and the attribute1 field
        // with the given value.
        return ShadowLog.getLogsForTag("HubbleAgent").stream()
                .anyMatch(l -> l.msg.startsWith("event teenpatti_test ") && l.msg.contains("attribute1=" + attribute1));
    }

    private boolean kibanaGot(String attribute1) {
        return findKibanaReport(attribute1) != null;
    }

    private Map<String, Object> findKibanaReport(String attribute1) {
        for (Map<String, Object> report : server.api().reports()) {
            // Returns the first stored report whose attributes text contains the given attribute,
            // in the backend's storage order.
            if (String.valueOf(report.get("attributes")).contains(attribute1)) {
                return report;
            }
        }
        return null;
    }

    private Map<String, Object> awaitKibanaReport(String attribute1) throws InterruptedException {
        // The report is looked up again after the wait, because await returns nothing.
        await(() -> findKibanaReport(attribute1) != null);
        Map<String, Object> report = findKibanaReport(attribute1);
        assertNotNull(report);
        return report;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // When 15 s pass without the condition holding, the test fails instead of returning.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
