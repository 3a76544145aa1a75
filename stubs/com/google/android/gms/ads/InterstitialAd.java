// Stand-in for the Mobile Ads SDK's InterstitialAd (the SDK is not served here): a plain dialog.
// Once shown and closed it is no longer loaded until loadAd is called again.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Marks the ad ready at once and ignores the request; the Mobile Ads SDK loads over the
        // network and becomes ready later.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> {
                    loaded = false;
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                })
                .show();
    }
}
