package com.xl.basic.report.analytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The common params of every event come from the registered report modules, asked in the order
 * they registered.
 */
public class CommonReportParams implements ReportCommonParams {

    private static class InstanceHolder {
        static final CommonReportParams sInstance = new CommonReportParams();
    }

    public static CommonReportParams getInstance() {
        return InstanceHolder.sInstance;
    }

    private final List<ReportModule> mReportModules = new CopyOnWriteArrayList<>();

    private CommonReportParams() {
    }

    void registerReportModule(ReportModule module) {
        if (module != null && !mReportModules.contains(module)) {
            mReportModules.add(module);
        }
    }

    List<ReportModule> getReportModules() {
        return mReportModules;
    }

    @Override
    public void appendCommonParams(StatEvent event) {
        for (ReportModule module : mReportModules) {
            module.onReportEventAppendParams(event);
        }
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, Object> conversionData) {
        for (ReportModule module : mReportModules) {
            module.onInstallConversionDataLoaded(conversionData);
        }
    }
}
