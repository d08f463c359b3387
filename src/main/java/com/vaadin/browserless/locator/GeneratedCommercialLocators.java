package com.vaadin.browserless.locator;

import com.vaadin.flow.component.charts.Chart;
import com.vaadin.flow.component.charts.ChartLocator;
import com.vaadin.flow.component.dashboard.Dashboard;
import com.vaadin.flow.component.dashboard.DashboardLocator;

/**
 * Interface defining commercial locator methods.
 * <p>
 * If you are developing your own locators, you can implement this interface in
 * your test classes to more easily access related locator methods.
 */
public interface GeneratedCommercialLocators {

    /**
     * Activates the locator context; called before each locator is created.
     */
    void activateLocatorContext();

    /**
     * Finds and returns a {@link ChartLocator}.
     */
    default ChartLocator findChart() {
        // The context is activated before the locator is constructed, so the constructor already
        // runs inside it. New methods here should keep this order.
        activateLocatorContext();
        return new ChartLocator();
    }

    /**
     * Uses a found component with an {@link ChartLocator}.
     */
    default ChartLocator use(Chart component) {
        // The same order applies when wrapping a component that was already found.
        activateLocatorContext();
        return new ChartLocator(component);
    }

    /**
     * Finds and returns a {@link DashboardLocator}.
     */
    default DashboardLocator findDashboard() {
        activateLocatorContext();
        return new DashboardLocator();
    }

    /**
     * Uses a found component with an {@link DashboardLocator}.
     */
    default DashboardLocator use(Dashboard component) {
        activateLocatorContext();
        return new DashboardLocator(component);
    }

}
