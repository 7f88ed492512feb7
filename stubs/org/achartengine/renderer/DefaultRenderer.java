// Stand-in for AChartEngine's DefaultRenderer: the look of a whole chart.
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer implements Serializable {

    private String chartTitle = "";
    private float labelsTextSize = 10;
    private int labelsColor = 0xFFCCCCCC;
    private float legendTextSize = 12;
    private boolean displayValues;
    private boolean zoomButtonsVisible;
    private boolean panEnabled = true;
    private boolean clickEnabled;
    private boolean zoomEnabled = true;
    private boolean applyBackgroundColor;
    private int backgroundColor;
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setLabelsTextSize(float textSize) {
        this.labelsTextSize = textSize;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLegendTextSize(float textSize) {
        this.legendTextSize = textSize;
    }

    public void setDisplayValues(boolean display) {
        this.displayValues = display;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
