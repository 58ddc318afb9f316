// Stand-in for the Appodeal SDK's session tracking (host program): called members only.
package com.appodeal.ads.utils.session

class SessionTracker {
    val storedSessions = mutableListOf<Long>()

    fun clearStoredSessions() {
        storedSessions.clear()
    }
}

class SessionTrackerProvider {
    val sessionTracker = SessionTracker()

    companion object {
        val instance = SessionTrackerProvider()
    }
}
