// Stand-in for Google Mobile Ads, written for this project: NOT part of the real SDK. What the full-screen
// formats (interstitial, rewarded, rewarded interstitial, app open) share.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * A loaded full-screen ad. show answers on the main looper: onAdShowedFullScreenContent, onAdImpression,
 * then the paid event; a second show fails to show. StandInInventory.clickShownAd fires onAdClicked;
 * StandInInventory.dismissShownAd grants a rewarded ad's reward, then fires onAdDismissedFullScreenContent.
 */
public abstract class StandInFullScreenAd {
    private final Creative creative;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private OnUserEarnedRewardListener rewardListener;
    private boolean shown;

    protected StandInFullScreenAd(Creative creative) {
        this.creative = creative;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Shows the ad over the activity; a rewarded ad passes the listener its reward goes to. */
    protected void showFullScreen(Activity activity, OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", StandInInventory.DOMAIN));
                }
                return;
            }
            shown = true;
            this.rewardListener = rewardListener;
            StandInInventory.onScreen(this);
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            // read after onAdImpression: the callers attach their paid listener there
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(creative.toAdValue());
            }
        });
    }

    void click() {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdClicked();
        }
    }

    void dismiss(boolean rewardEarned) {
        if (rewardEarned && rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return creative.rewardAmount;
                }

                @Override
                public String getType() {
                    return creative.rewardType;
                }
            });
            rewardListener = null;
        }
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
