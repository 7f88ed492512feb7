// Stand-in for AChartEngine's PointStyle: the marker of a line chart's points.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
