// Stand-in for the Appodeal SDK's request-body part type (host program).
package com.appodeal.ads.networking.binders

interface Binder
