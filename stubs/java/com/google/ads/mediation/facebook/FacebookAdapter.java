// Stand-in for the Facebook mediation adapter of Google Mobile Ads: only named as the key of a request's network extras.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
