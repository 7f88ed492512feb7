/*
 * Shows a pie chart in a new activity from parallel arrays of category names and values. The
 * constructor adds one slice per value and gives slice i the i-th of six fixed colours through a
 * renderer added in the same order. It then turns off value display, zoom, pan and clicks, and
 * starts the chart activity at once.
 */
package in.dorberia.instantinventory.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChart {

    public PieChart(Context context, String title, String[] categoryNames, double[] values) {
        // Only six colours exist and the renderer loop indexes this array by slice, so values may
        // hold at most six entries; categoryNames needs at least as many entries as values.
        int[] colors = {Color.BLUE, Color.MAGENTA, Color.GREEN, Color.CYAN, Color.RED, Color.YELLOW};
        CategorySeries mSeries = new CategorySeries("Category Series");
        for (int i = 0; i < values.length; i++) {
            mSeries.add(categoryNames[i], values[i]);
        }
        // Instantiating a renderer for the Pie Chart
        DefaultRenderer mRenderer = new DefaultRenderer();
        // Renderer i styles slice i because this loop adds renderers in the same order the loop
        // above added slices.
        for (int i = 0; i < values.length; i++) {
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            renderer.setColor(colors[i]);
            renderer.setDisplayChartValues(false);
            mRenderer.addSeriesRenderer(renderer);
        }
        mRenderer.setLabelsTextSize(12);
        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setLegendTextSize(14);

        // Disable Pie Chart values
        mRenderer.setDisplayValues(false);
        mRenderer.setZoomButtonsVisible(false);

        mRenderer.setPanEnabled(false);
        mRenderer.setClickEnabled(false);
        // Disable Zoom
        mRenderer.setZoomEnabled(false);

        // Creating an intent to plot pie chart using series and renderer
        Intent intent = ChartFactory.getPieChartIntent(context, mSeries, mRenderer, title);

        // Start Activity
        context.startActivity(intent);
    }

}
