/*
 * Adds one chart made with the no-argument constructor and left unconfigured, when initDemo runs.
 */
package com.vaadin.addon.charts.examples.basic;

import com.vaadin.addon.charts.AbstractChartExample;
import com.vaadin.addon.charts.VaadinChart;

public class EmptyChart extends AbstractChartExample {
    @Override
    public void initDemo() {
        add(new VaadinChart());
    }
}
