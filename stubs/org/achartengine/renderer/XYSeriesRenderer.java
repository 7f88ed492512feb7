// Stand-in for AChartEngine's XYSeriesRenderer: how one line is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private PointStyle pointStyle;
    private boolean fillPoints;
    private float lineWidth = 1;

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
