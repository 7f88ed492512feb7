// Stand-in for AChartEngine's XYMultipleSeriesRenderer: the look of a line chart and its axes.
package org.achartengine.renderer;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private int xLabels = 5;
    private String xTitle = "";
    private String yTitle = "";
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private final Map<Double, String> xTextLabels = new HashMap<>();

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setXTitle(String title) {
        this.xTitle = title;
    }

    public void setYTitle(String title) {
        this.yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        this.panXEnabled = enabledX;
        this.panYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        this.zoomXEnabled = enabledX;
        this.zoomYEnabled = enabledY;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The text label added at x, else x itself. */
    public String getXLabel(double x) {
        String text = xTextLabels.get(x);
        return text != null ? text : String.valueOf(x);
    }
}
