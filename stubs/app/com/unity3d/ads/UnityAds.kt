// Stand-in for the Unity Ads SDK (not served by any registry): it takes the initialisation the app
// asks for and keeps what it was given, and serves no ads.
package com.unity3d.ads

import android.content.Context

object UnityAds {
    /** The game id and test mode of the last initialisation: what the real SDK would register. */
    var gameId: String? = null
        private set
    var testMode: Boolean = false
        private set

    @JvmStatic
    fun initialize(context: Context, gameId: String, testMode: Boolean) {
        this.gameId = gameId
        this.testMode = testMode
    }
}
