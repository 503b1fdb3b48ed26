package it.ralvaren.trispad.android.common;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReflectClassTest {

    @Test
    public void theAdViewGetsASoftwareLayer() {
        // Robolectric provides the Android classes and the application context the AdView needs.
        AdView ad = new AdView(RuntimeEnvironment.getApplication());
        // setLayerType is expected to switch the view to a software layer.
        ReflectClass.setLayerType(ad);
        assertEquals(View.LAYER_TYPE_SOFTWARE, ad.getLayerType());
    }
}
