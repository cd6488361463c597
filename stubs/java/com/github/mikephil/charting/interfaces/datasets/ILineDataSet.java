// Stand-in for the MPAndroidChart chart library (not served here): only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
