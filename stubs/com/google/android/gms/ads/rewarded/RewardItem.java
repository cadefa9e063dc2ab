// Stand-in for the Google Mobile Ads SDK: the reward that a watched video grants.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
