// Stand-in for the Google Mobile Ads SDK's Correlator.
package com.google.android.gms.ads;

public final class Correlator {
}
