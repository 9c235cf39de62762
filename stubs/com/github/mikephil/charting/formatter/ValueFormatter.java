// Stand-in for MPAndroidChart v2.1 com.github.mikephil.charting.formatter.ValueFormatter (library not served by any
// registry here); the real one also passes a ViewPortHandler, which nothing here uses.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface ValueFormatter {
	String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
