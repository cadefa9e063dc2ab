// Stand-in for the Google Mobile Ads SDK: the status that initialisation hands to its listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
