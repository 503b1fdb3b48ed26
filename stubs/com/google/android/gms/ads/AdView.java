// Stand-in for the ad view of Google's ads SDK, which is not served here: a plain View that
// shows no ads. It carries only what ReflectClass uses.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
