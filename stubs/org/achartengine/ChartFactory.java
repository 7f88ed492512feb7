// Stand-in for AChartEngine's ChartFactory: its intents open GraphicalActivity, which lists the chart's
// title and values instead of drawing them.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /**
     * This stub checks nothing, unlike AChartEngine, which throws IllegalArgumentException when
     * the dataset or renderer is null or their series counts differ.
     */
    public static Intent getPieChartIntent(Context context, CategorySeries dataset, DefaultRenderer renderer, String activityTitle) {
        return new Intent(context, GraphicalActivity.class)
                .putExtra(GraphicalActivity.TITLE, activityTitle)
                .putExtra(GraphicalActivity.RENDERER, renderer)
                .putExtra(GraphicalActivity.PIE, dataset);
    }

    public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        return new Intent(context, GraphicalActivity.class)
                .putExtra(GraphicalActivity.TITLE, "")
                .putExtra(GraphicalActivity.RENDERER, renderer)
                .putExtra(GraphicalActivity.DATASET, dataset);
    }
}
