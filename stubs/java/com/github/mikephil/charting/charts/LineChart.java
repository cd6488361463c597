// Stand-in for the MPAndroidChart chart library (not served here): only the members the app calls.
// A renderer, so a plain stand-in: it keeps its data and description and draws each set as a simple line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private Description description = new Description();
    private LineData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = ((LineDataSet) set).getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (Entry e : entries) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
            float w = getWidth(), h = getHeight();
            float spanX = maxX > minX ? maxX - minX : 1f, spanY = maxY > minY ? maxY - minY : 1f;
            paint.setColor(((LineDataSet) set).getColor());
            paint.setStrokeWidth(((LineDataSet) set).getLineWidth() * 2);
            float px = 0, py = 0;
            for (int i = 0; i < entries.size(); i++) {
                float x = (entries.get(i).getX() - minX) / spanX * (w - 20) + 10;
                float y = h - 10 - (entries.get(i).getY() - minY) / spanY * (h - 20);
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                canvas.drawCircle(x, y, 4, paint);
                px = x;
                py = y;
            }
        }
    }
}
