// Stand-in for MPAndroidChart v2.1 com.github.mikephil.charting.charts.PieChart (library not served by any registry
// here): a plain View that draws the slices of its PieData; no touch rotation, legend or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.Arrays;
import java.util.List;

public class PieChart extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();
	private final float density;
	private PieData data;
	private boolean usePercentValues;
	private String description = "Description";
	private final float[] extraOffsets = new float[4];
	private String centerText = "";
	private boolean drawCenterText = true;
	private boolean drawSliceText = true;
	private boolean drawHole = true;
	private float dragDecelerationFrictionCoef = 0.9f;
	private List<Entry> highlighted;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setDescription(String desc) {
		description = desc;
	}

	// extra space (dp) around the pie: left, top, right, bottom
	public void setExtraOffsets(float left, float top, float right, float bottom) {
		extraOffsets[0] = left;
		extraOffsets[1] = top;
		extraOffsets[2] = right;
		extraOffsets[3] = bottom;
	}

	public void setCenterText(String text) {
		centerText = text == null ? "" : text;
	}

	// kept for the library's fling rotation, which this stand-in does not do
	public void setDragDecelerationFrictionCoef(float coef) {
		dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setDrawSliceText(boolean enabled) {
		drawSliceText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public PieData getData() {
		return data;
	}

	public void setData(PieData data) {
		this.data = data;
		highlighted = null;
		invalidate();
	}

	// raises the given entries' slices by the set's selection shift; null clears
	public void highlightValues(Entry[] entries) {
		highlighted = entries == null ? null : Arrays.asList(entries);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (description != null && description.length() > 0) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(9f * density);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - 10f * density,
					getHeight() - getPaddingBottom() - 10f * density, paint);
		}
		// With no data this stub still draws the description and then leaves the chart blank,
		// unlike MPAndroidChart, which writes its no-data message in the centre and draws no
		// description.
		if (data == null || data.getDataSets().isEmpty()) {
			return;
		}
		PieDataSet set = data.getDataSets().get(0);
		List<Entry> entries = set.getYVals();
		float total = 0f;
		for (Entry e : entries) {
			total += Math.abs(e.getVal());
		}
		float shift = set.getSelectionShift() * density;
		float left = getPaddingLeft() + extraOffsets[0] * density;
		float top = getPaddingTop() + extraOffsets[1] * density;
		float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
		float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;
		float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
		float radius = Math.min(right - left, bottom - top) / 2f - shift;
		if (radius <= 0f || total <= 0f) {
			return;
		}
		float holeRadius = drawHole ? radius * 0.5f : 0f;
		float labelRadius = drawHole ? (radius + holeRadius) / 2f : radius * 0.6f;
		float space = set.getSliceSpace();
		paint.setTextAlign(Paint.Align.CENTER);
		float angle = 270f;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = Math.abs(e.getVal()) / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2f);
			float dx = 0f, dy = 0f;
			if (highlighted != null && highlighted.contains(e)) {
				dx = (float) Math.cos(mid) * shift;
				dy = (float) Math.sin(mid) * shift;
			}
			box.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
			paint.setColor(set.getColor(i));
			canvas.drawArc(box, angle + space / 2f, Math.max(0f, sweep - space), true, paint);
			angle += sweep;
		}
		// Only an opaque white hole is drawn here, unlike MPAndroidChart, which also draws a
		// translucent ring around the hole (55% of the radius by default).
		if (drawHole) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, holeRadius, paint);
		}
		angle = 270f;
		paint.setTextSize(data.getValueTextSize() * density);
		float lineHeight = paint.getFontSpacing();
		for (Entry e : entries) {
			float sweep = Math.abs(e.getVal()) / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2f);
			angle += sweep;
			float x = cx + (float) Math.cos(mid) * labelRadius;
			float y = cy + (float) Math.sin(mid) * labelRadius - (paint.ascent() + paint.descent()) / 2f;
			boolean sliceText = drawSliceText && e.getXIndex() < data.getXVals().size();
			paint.setColor(data.getValueTextColor());
			if (set.isDrawValuesEnabled()) {
				float value = usePercentValues ? e.getVal() / total * 100f : e.getVal();
				String text = data.getValueFormatter() != null
						? data.getValueFormatter().getFormattedValue(value, e, 0) : String.valueOf(value);
				canvas.drawText(text, x, sliceText ? y + lineHeight / 2f : y, paint);
			}
			if (sliceText) {
				canvas.drawText(data.getXVals().get(e.getXIndex()), x, y - lineHeight / 2f, paint);
			}
		}
		if (drawCenterText && centerText.length() > 0) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(12f * density);
			String[] lines = centerText.split("\n");
			float h = paint.getFontSpacing();
			float y = cy - h * (lines.length - 1) / 2f - (paint.ascent() + paint.descent()) / 2f;
			for (String line : lines) {
				canvas.drawText(line, cx, y, paint);
				y += h;
			}
		}
	}
}
