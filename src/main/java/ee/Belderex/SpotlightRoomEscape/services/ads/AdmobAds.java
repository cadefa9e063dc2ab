/*
 * Serves ads through the Google Mobile Ads SDK for an AbstractAds service, while forwarding pause
 * and resume to IronSource and the back button to Chartboost. Interstitials and rewarded videos
 * are loaded on demand and shown as soon as loading finishes, so each show request waits for a
 * network load. Their SDK callbacks feed the notifiers inherited from AbstractAds. The banner is a
 * view from the activity layout that init() looks up, so init() must run before showBanner.
 */
package ee.Belderex.SpotlightRoomEscape.services.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;

import ee.Belderex.SpotlightRoomEscape.IJSBridge;
import ee.Belderex.SpotlightRoomEscape.R;

public class AdmobAds extends AbstractAds {
    /**
     * Holds the interstitial between loading and display; it is set on load and cleared once the
     * ad is on screen or loading fails.
     */
    private InterstitialAd interAd;
    /**
     * Rewarded ad from the latest showVideo call, replaced on every call.
     */
    private RewardedAd videoAd;
    private AdView adView;

    public AdmobAds(Activity context, IJSBridge bridge) {
        super(context, bridge);
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(this.activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this.activity);
    }

    @Override
    public Boolean backPressAllowed() {
        // Inverts Chartboost.onBackPressed(), so back navigation is allowed only when that call
        // returns false.
        return ! Chartboost.onBackPressed();
    }

    @Override
    protected  void init() {
        super.init();
        // The completion listener is empty, so nothing here waits for initialization to finish
        // before ads are requested.
        MobileAds.initialize(this.activity, initializationStatus -> {});
        this.adView = activity.findViewById(R.id.adView);
    }

    /**
     * Requests a fresh interstitial using the unit id from string resources and shows it straight
     * from the load callback. A load failure clears interAd and reports interFailed.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this.activity,
                this.activity.getString(R.string.admob_inter_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i("Admob", "onAdLoaded");
                        interAd = interstitialAd;
                        // The content callback is attached before show() so that dismissal, show
                        // failure and display all reach JavaScript.
                        interAd.setFullScreenContentCallback(createFullScreenContentCallback());
                        interAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("Admob", loadAdError.getMessage());
                        interAd = null;
                        interFailed();
                    }
                }
        );
    }

    @Override
    protected void showVideo() {
        RewardedAd.load(
                this.activity,
                this.activity.getString(R.string.admob_video_id),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        Log.d("Admob", "The video ad was loaded.");
                        videoAd = ad;
                        videoLoaded();
                        videoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("Admob", "The video ad was closed.");
                                videoClosed();
                            }
                        });
                        videoAd.show(activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                Log.d("Admob", "The video ad was completed.");
                                videoComplete();
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("Admob", "The video ad failed to load.");
                        videoFailed();
                    }
                }
        );
    }

    @Override
    protected void showInter() {
        loadInterstitialAd();
    }
    /**
     * Interstitial callbacks: dismissal maps to interClosed and show failure to interFailed. A
     * successful display maps to interLoaded, so JavaScript hears interLoaded only when the ad is
     * actually on screen, not when loading finished.
     */
    private FullScreenContentCallback createFullScreenContentCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("Admob", "The ad was dismissed.");
                interClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("Admob", "The ad failed to show.");
                interFailed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The reference is released as soon as the ad is displayed.
                interAd = null;
                interLoaded();
                Log.d("Admob", "The ad was shown.");
            }
        };
    }

    @Override
    protected void showBanner(boolean show) {
        // Showing resumes the paused view, requests a new ad and makes the banner visible. Hiding
        // pauses the view and uses GONE so the banner takes no layout space.
        if (show) {
            AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.resume();
            this.adView.loadAd(adRequest);
            this.adView.setVisibility(View.VISIBLE);
        } else {
            this.adView.pause();
            this.adView.setVisibility(View.GONE);
        }
    }

}
