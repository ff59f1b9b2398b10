// Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server here: every load reports "no ad".
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
