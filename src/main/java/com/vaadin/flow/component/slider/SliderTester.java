/*
 * Test helper for Slider components that reuses the number slider tester with Double values.
 */
package com.vaadin.flow.component.slider;

import com.vaadin.browserless.Tests;

@Tests(Slider.class)
public class SliderTester<T extends Slider> extends NumberSliderTester<T, Double> {

    public SliderTester(T component) {
        super(component);
    }

    @Override
    protected Double fromDouble(double value) {
        // The value is already a double, so 2.5 just boxes to Double 2.5.
        return value;
    }
}
