/*
 * Callback with one hook taking a bitmap and two floats, and a quit hook.
 */
package com.mimero.smartkit.externalinterface;

import android.graphics.Bitmap;

public interface SmartCallback {
    public void onSaveImage(Bitmap img, float backFat, float loinDepth);

    public void onQuitSmart();
}
