package com.vaadin.browserless;

import com.vaadin.flow.component.charts.Chart;
import com.vaadin.flow.component.charts.ChartTester;
import com.vaadin.flow.component.dashboard.Dashboard;
import com.vaadin.flow.component.dashboard.DashboardTester;

/**
 * Interface defining commercial element tester wrapper methods.
 * <p>
 * If you are developing your own test helpers, you can implement this interface
 * in your test classes to more easily access related wrapper methods.
 */
public interface CommercialTesterWrappers {

    /**
     * Wraps an element in {@link ChartTester}.
     */
    default ChartTester<Chart> test(Chart chart) {
        // The tester class is passed rather than instantiated here, so BaseBrowserlessTest builds
        // the tester. The raw class literal leaves the element type to this method's declared
        // return type.
        return BaseBrowserlessTest.internalWrap(ChartTester.class, chart);
    }

    /**
     * Wraps an element in {@link DashboardTester}.
     */
    default DashboardTester<Dashboard> test(Dashboard dashboard) {
        return BaseBrowserlessTest.internalWrap(DashboardTester.class, dashboard);
    }

}
