/*
 * Builds a chart as a tree of server-side elements. The chart container holds a title element, one
 * data-series element per series and one x-axis element per axis. Each child pushes its values to
 * the browser as element properties or text. Every add call on the chart rebuilds the whole child
 * list, so the children always appear in the order title, series, axes.
 */
package com.vaadin.flow.components.vaadin.charts;

import com.vaadin.annotations.HtmlImport;
import com.vaadin.annotations.Tag;
import com.vaadin.flow.components.polymer.PolymerBehaviors;
import com.vaadin.flow.html.Div;
import com.vaadin.flow.html.HtmlContainer;

import elemental.json.Json;
import elemental.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

public abstract class VaadinChart extends HtmlContainer {

    private final Title title = new Title();
    private final List<DataSeries> data = new ArrayList<>();
    private final List<XAxis> xAxisList = new ArrayList<>();

    public void addSeries(DataSeries series) {
        data.add(series);
        refresh();
    }

    public void addxAxis(XAxis xAxis) {
        xAxisList.add(xAxis);
        refresh();
    }

    /**
     * Clears and re-adds every child on each change instead of appending, so the title stays first
     * and the axes follow all series, whatever order addSeries and addxAxis were called in.
     */
    private void refresh() {
        removeAll();
        add(title);
        for (DataSeries series : data) {
            add(series);
        }
        for (XAxis xAxis : xAxisList) {
            add(xAxis);
        }
    }

    @Tag("title")
    public static class Title extends HtmlContainer {

        private String titleText;

        public Title() {
            refresh();
        }

        public void setTitleText(String titleText) {
            this.titleText = titleText;
            refresh();
        }

        /**
         * With no text, an empty Div is kept as the only child; once text is set, the element's
         * text replaces its children.
         */
        private void refresh() {
            removeAll();
            if (this.titleText == null) {
                add(new Div());
            } else {
                getElement().setText(this.titleText);
            }
        }
    }

    @Tag("data-series")
    public static class DataSeries extends HtmlContainer implements PolymerBehaviors.HasName {

        private final List<Number> data = new ArrayList<>();

        public DataSeries() {

        }

        public DataSeries(String name) {
            setName(name);
            refresh();
        }

        public void addItem(int item) {
            data.add(item);
            refresh();
        }

        /**
         * Sends the full list each time, converted to doubles, so adding 3 and then 5 sets the
         * data property to [3.0, 5.0].
         */
        private void refresh() {
            final JsonArray dataArray = Json.createArray();
            for (int i = 0; i < data.size(); i++) {
                dataArray.set(i, data.get(i).doubleValue());
            }
            getElement().setPropertyJson("data", dataArray);
        }
    }

    @Tag("x-axis")
    public static class XAxis extends HtmlContainer {

        private String categories[];
        private String title;

        /**
         * The array is kept and mirrored into the categories property as a JSON string array;
         * calling with no arguments gives an empty array.
         */
        public void setCategories(String... categories) {
            this.categories = categories;
            final JsonArray categoryArray = Json.createArray();
            for (int i = 0; i < categories.length; i++) {
                categoryArray.set(i, categories[i]);
            }
            getElement().setPropertyJson("categories", categoryArray);
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    @HtmlImport("bower_components/vaadin-charts/vaadin-bar-chart.html")
    @Tag("vaadin-bar-chart")
    public static class VaadinBarChart extends VaadinChart {

    }
}
