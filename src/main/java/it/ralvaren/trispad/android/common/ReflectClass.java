/*
 * Switches an AdView to software layer rendering and ignores any exception the call throws.
 */
package it.ralvaren.trispad.android.common;

import android.annotation.SuppressLint;

import com.google.android.gms.ads.AdView;

public class ReflectClass {
    @SuppressLint("NewApi")
    public static void setLayerType(AdView ad) {
        try {
            ad.setLayerType(AdView.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
        }
    }
}
