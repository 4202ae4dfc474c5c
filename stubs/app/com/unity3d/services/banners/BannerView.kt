// Stand-in for the Unity Ads SDK's banner view (the SDK is not served): load() shows a plain
// placeholder strip naming the placement instead of an ad.
package com.unity3d.services.banners

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class BannerView(activity: Activity, val placementId: String, val size: UnityBannerSize) : TextView(activity) {
    fun load() {
        text = "Ad · $placementId"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#374151"))
    }

    fun destroy() {
        text = ""
    }
}
