// Stand-in for MPAndroidChart v2.1 com.github.mikephil.charting.data.PieData (library not served by any registry here).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieData {
	private final List<String> xVals;
	private final List<PieDataSet> dataSets = new ArrayList<PieDataSet>();
	private ValueFormatter valueFormatter;
	/**
	 * Value text size and colour are kept once for the whole chart in this stub, unlike
	 * MPAndroidChart, whose PieData setters pass them on to each data set.
	 */
	private float valueTextSize = 13f;
	private int valueTextColor = Color.BLACK;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		dataSets.add(dataSet);
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<PieDataSet> getDataSets() {
		return dataSets;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	// in dp
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
