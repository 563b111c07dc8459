// Stand-in for Google Mobile Ads' listener (no ad ever loads, so it is never called).
package com.google.android.gms.ads;

/**
 * Empty here, while the real listener declares callbacks such as onAdLoaded and onAdClosed.
 */
public abstract class AdListener {
}
