// Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server here: every load reports "no ad".
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
