package com.google.android.ump;

/** Stand-in for Google's User Messaging Platform consent information (not served by Maven Central). */
public interface ConsentInformation {

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
