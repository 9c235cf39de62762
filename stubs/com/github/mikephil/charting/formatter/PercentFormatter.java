// Stand-in for MPAndroidChart v2.1 com.github.mikephil.charting.formatter.PercentFormatter (library not served by any
// registry here): one decimal and a percent sign.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {
	private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
		return format.format(value) + " %";
	}
}
