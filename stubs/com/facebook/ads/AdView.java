// Stand-in for the ad network's banner view: an empty view that never loads an ad, because no ad
// network answers here. It starts GONE, so it takes no room from the screen's content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    public void loadAd() {
    }
}
