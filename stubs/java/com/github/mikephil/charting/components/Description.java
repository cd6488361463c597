// Stand-in for the MPAndroidChart chart library (not served here): only the members the app calls.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
