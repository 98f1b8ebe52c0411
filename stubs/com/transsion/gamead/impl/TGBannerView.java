// Stand-in for the ad SDK's banner view (the real SDK is an ad service and is not rebuilt here).
// A load puts a plain placeholder block on the activity, by default across its bottom.
package com.transsion.gamead.impl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdBannerListener;

public class TGBannerView {

    private final TextView placeholder;
    private GameAdBannerListener listener;
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    public TGBannerView(Activity activity) {
        placeholder = new TextView(activity);
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0, 70, 140));
        placeholder.setMinHeight(120);
    }

    public void setListener(GameAdBannerListener listener) {
        this.listener = listener;
    }

    public void load(Activity activity, boolean customPosition, FrameLayout.LayoutParams layoutParams) {
        if (customPosition) {
            this.layoutParams = layoutParams;
        }
        load(activity);
    }

    public void load(Activity activity) {
        if (!AdHelper.answerLoad(listener)) {
            return;
        }
        removePlaceholder();
        activity.addContentView(placeholder, layoutParams);
        listener.onAdImpression();
    }

    public void close(Activity activity) {
        removePlaceholder();
        listener.onAdClosed();
    }

    public void destroy(Activity activity) {
        removePlaceholder();
    }

    private void removePlaceholder() {
        if (placeholder.getParent() != null) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
    }
}
