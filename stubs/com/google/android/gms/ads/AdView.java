// Stand-in for the Mobile Ads SDK's banner AdView (the SDK is not served here): a plain band
// that says whether the ad asked for is personalized.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        // Picks a fixed text from the npa extra; the Mobile Ads SDK fetches and shows a real ad
        // instead.
        boolean npa = extras != null && "1".equals(extras.getString("npa"));
        setText(npa ? "Ad (non-personalized)" : "Ad");
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }
}
