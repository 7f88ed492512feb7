/*
 * Builds and opens a line chart of sales and purchase amounts over the last 30 days. All the work
 * happens in the constructor. It makes day-of-month labels from 30 days ago through today, then
 * runs two queries for the same date range through MainActivity.dc. It pairs row i of each result
 * with label i at x = i + 1, styles the two series, and starts the chart activity from the given
 * context. Any exception along the way is printed, and no chart is shown.
 */
package in.dorberia.instantinventory.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import in.dorberia.instantinventory.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart {

    /**
     * Creating an instance is what opens the chart, and the object keeps no state of its own.
     */
    public LineChart(Context context) {
        try {
            ArrayList<String> oneMonthDates = new ArrayList<String>();
            // Both query bounds are written in this yyyy-MM-dd pattern, and BETWEEN includes both
            // ends, so the range covers 31 calendar days with today included.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar todayCal = Calendar.getInstance();
            String todaysDate = dateFormat.format(todayCal.getTime());
            Calendar startCal = Calendar.getInstance();
            startCal.add(Calendar.DAY_OF_MONTH, -30); // subtract 30 days
            String last30DaysFromToday = dateFormat.format(startCal.getTime());
            long diff = todayCal.getTimeInMillis()
                    - startCal.getTimeInMillis();
            // Whole days between the two instants, rounded so that a daylight-saving change in
            // between still gives 30; the loop below makes 31 labels, oldest first.
            int numpoints = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));

            // Labels carry only the day of the month; for example, with today on 31 March the
            // start is 1 March and the labels run 01, 02, and so on up to 31.
            SimpleDateFormat sdf = new SimpleDateFormat("dd");
            for (int i = 0; i < numpoints + 1; i++) {
                // A fresh Calendar on each pass is set back 30 days and then forward i, so label i
                // is the start date plus i days: index 0 is the oldest day and the last index is
                // today.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -30);
                calendar.add(Calendar.DAY_OF_MONTH, i);
                oneMonthDates.add(sdf.format(calendar.getTime()));

            }

            String[] xText = oneMonthDates.toArray(new String[oneMonthDates.size()]);
            // The query divides amounts by 100 and rounds them to two places, which matches the
            // y-axis title.
            String salesQuery = "SELECT datefield,ROUND(sales/100, 2) as sales FROM calendar WHERE datefield BETWEEN '" + last30DaysFromToday + "' AND '" + todaysDate + "';";
            String purchaseQuery = "SELECT datefield,ROUND(purchase/100, 2) as purchase FROM calendar WHERE datefield BETWEEN '" + last30DaysFromToday + "' AND '" + todaysDate + "';";
            // The loop below reads row i of each returned list against label i, so both lists
            // follow the same order of dates.
            ArrayList<String> numbers_sales = MainActivity.dc.getLineChartData(salesQuery);
            ArrayList<String> numbers_purchase = MainActivity.dc.getLineChartData(purchaseQuery);

            String[] numb_sales = numbers_sales.toArray(new String[numbers_sales.size()]);
            String[] numb_purchase = numbers_purchase.toArray(new String[numbers_purchase.size()]);
            // x positions for up to 31 days
            int[] xValue = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
            XYSeries series_sales = new XYSeries("Sales");
            XYSeries series_purchase = new XYSeries("Purchase");
            // Runs once per label, so each result list needs at least as many entries as there are
            // labels, and each entry must parse as a double; otherwise the exception is caught at
            // the end and no chart opens.
            for (int i = 0; i < xText.length; i++) {
                series_sales.add(xValue[i], Double.parseDouble(numb_sales[i]));
                series_purchase.add(xValue[i], Double.parseDouble(numb_purchase[i]));
            }
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            dataset.addSeries(series_sales);
            dataset.addSeries(series_purchase);

            // Series renderers are matched to series by the order they are added, so this white
            // one styles sales and the yellow one below styles purchases.
            XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
            incomeRenderer.setColor(Color.WHITE);
            incomeRenderer.setPointStyle(PointStyle.CIRCLE);
            incomeRenderer.setFillPoints(true);
            incomeRenderer.setLineWidth(2);
            incomeRenderer.setDisplayChartValues(true);

            XYSeriesRenderer expenseRenderer = new XYSeriesRenderer();
            expenseRenderer.setColor(Color.YELLOW);
            expenseRenderer.setPointStyle(PointStyle.CIRCLE);
            expenseRenderer.setFillPoints(true);
            expenseRenderer.setLineWidth(2);
            expenseRenderer.setDisplayChartValues(true);

            // Creating a XYMultipleSeriesRenderer to customize the whole chart
            XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
            // Zero automatic x labels leaves only the text labels added below, which sit at x = 1
            // up to the label count, directly under the points.
            mRenderer.setXLabels(0);
            mRenderer.setChartTitle("Last 30 Days Purchase & Sales");
            mRenderer.setXTitle("");
            mRenderer.setYTitle("Amount (in hundreds)");
            mRenderer.setApplyBackgroundColor(true);
            mRenderer.setBackgroundColor(Color.DKGRAY);
            mRenderer.setZoomButtonsVisible(false);
            mRenderer.setPanEnabled(false, false);
            mRenderer.setClickEnabled(false);
            // Disable Zoom
            mRenderer.setZoomEnabled(false, false);

            for (int i = 0; i < xText.length; i++) {
                mRenderer.addXTextLabel(i + 1, xText[i]);
            }
            mRenderer.addSeriesRenderer(incomeRenderer);
            mRenderer.addSeriesRenderer(expenseRenderer);

            // Creating an intent to plot line chart using dataset and multipleSeriesRenderer
            Intent intent = ChartFactory.getLineChartIntent(context, dataset, mRenderer);
            context.startActivity(intent);
        } catch (Exception e) {
            // Parsing, indexing and chart-launch failures all end here, and the constructor
            // returns without showing anything.
            e.printStackTrace();
        }
    }
}
