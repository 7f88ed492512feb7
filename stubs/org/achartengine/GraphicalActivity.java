// Stand-in for AChartEngine's GraphicalActivity: shows a chart's title and, in each series' colour, its
// values as a list built in code.
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Shows the chart's values as text rows instead of drawing the chart in a GraphicalView, as
 * AChartEngine's GraphicalActivity does.
 */
public class GraphicalActivity extends Activity {

    static final String TITLE = "title";
    static final String RENDERER = "renderer";
    static final String PIE = "pie";
    static final String DATASET = "dataset";

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(TITLE);
        DefaultRenderer renderer = (DefaultRenderer) getIntent().getSerializableExtra(RENDERER);
        // A null title is passed straight to setTitle here, whereas AChartEngine's activity hides
        // the title bar in that case.
        setTitle(title);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        if (renderer.isApplyBackgroundColor()) {
            list.setBackgroundColor(renderer.getBackgroundColor());
        }
        addRow(renderer.getChartTitle().isEmpty() ? title : renderer.getChartTitle(), renderer.getLabelsColor(), 2);
        CategorySeries pie = (CategorySeries) getIntent().getSerializableExtra(PIE);
        if (pie != null) {
            for (int i = 0; i < pie.getItemCount(); i++) {
                addRow(pie.getCategory(i) + ": " + format(pie.getValue(i)), renderer.getSeriesRendererAt(i).getColor(), 1);
            }
        }
        XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(DATASET);
        if (dataset != null) {
            XYMultipleSeriesRenderer xyRenderer = (XYMultipleSeriesRenderer) renderer;
            addRow(xyRenderer.getYTitle(), renderer.getLabelsColor(), 1);
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                XYSeries series = dataset.getSeriesAt(s);
                int color = renderer.getSeriesRendererAt(s).getColor();
                addRow(series.getTitle(), color, 1.5f);
                for (int i = 0; i < series.getItemCount(); i++) {
                    addRow(xyRenderer.getXLabel(series.getX(i)) + ": " + format(series.getY(i)), color, 1);
                }
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addRow(String text, int color, float scale) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(16 * scale);
        list.addView(row);
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
