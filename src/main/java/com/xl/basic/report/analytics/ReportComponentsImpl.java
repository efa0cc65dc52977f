package com.xl.basic.report.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's components: ThunderReportImpl registers Kibana, Hubble and AppsFlyer when init
 * prepares. Lifecycle calls reach every component, Kibana included; events of the Hubble path
 * reach the ordinary components only.
 */
public class ReportComponentsImpl implements ComponentsManager {

    private static class InstanceHolder {
        static final ReportComponentsImpl sInstance = new ReportComponentsImpl();
    }

    public static ReportComponentsImpl getInstance() {
        return InstanceHolder.sInstance;
    }

    private final List<ReportComponent> mComponents = new CopyOnWriteArrayList<>();
    private volatile ReportComponent mKibanaComponent;

    private ReportComponentsImpl() {
    }

    @Override
    public void add(ReportComponent component) {
        if (component != null && !mComponents.contains(component)) {
            mComponents.add(component);
        }
    }

    @Override
    public void setKibanaReportComponent(ReportComponent component) {
        mKibanaComponent = component;
    }

    @Override
    public void registerReportModule(ReportModule module) {
        CommonReportParams.getInstance().registerReportModule(module);
    }

    @Override
    public ReportCommonParams getReportCommonParams() {
        return CommonReportParams.getInstance();
    }

    @Override
    public void onPrepareInit() {
        ThunderReportImpl.onPrepareInit();
    }

    @Override
    public void init(Context context) {
        for (ReportComponent component : allComponents()) {
            component.init(context);
        }
    }

    @Override
    public void onReportInit() {
        for (ReportModule module : CommonReportParams.getInstance().getReportModules()) {
            module.onReportInit();
        }
    }

    @Override
    public void reportEvent(StatEvent event) {
        for (ReportComponent component : mComponents) {
            component.reportEvent(event);
        }
    }

    @Override
    public void reportEventToKibana(StatEvent event) {
        ReportComponent kibana = mKibanaComponent;
        if (kibana != null) {
            kibana.reportEvent(event);
        }
    }

    @Override
    public void onResume(Context context) {
        for (ReportComponent component : allComponents()) {
            component.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        for (ReportComponent component : allComponents()) {
            component.onPause(context);
        }
    }

    @Override
    public void flush() {
        for (ReportComponent component : allComponents()) {
            component.flush();
        }
    }

    @Override
    public void setSpecialCommonParams(HashMap<String, String> commonParams) {
        for (ReportComponent component : allComponents()) {
            component.setSpecialCommonParams(commonParams);
        }
    }

    private List<ReportComponent> allComponents() {
        List<ReportComponent> all = new ArrayList<>(mComponents);
        ReportComponent kibana = mKibanaComponent;
        if (kibana != null) {
            all.add(kibana);
        }
        return all;
    }
}
