/*
 * Fetches the user's orders. If the current base URL answers 404, it tries fixed host paths and
 * adopts the first one that succeeds. On a successful body, each order is compared with the
 * progress and status remembered from the previous fetch, and changes raise a notification. The
 * remembered maps are then refreshed and the list is published to _orders. Because the maps are
 * shared Repository state, the first successful fetch only seeds them and never notifies.
 */
package com.example.data

import android.util.Log

import com.example.model.ClientUser
import com.example.network.NetworkClient
import com.example.utils.NotificationHelper

suspend fun Repository.refreshOrdersFromNetwork(user: ClientUser) {
    try {
        var response = NetworkClient.apiService.getOrders(user.clientId, user.isAdmin)
        
        // If 404, try fallbacks
        if (response.code() == 404) {
            val currentBase = NetworkClient.getBaseUrl()
            val allPossibilities = listOf(
                "https://orders-host.example/admin/",
                "https://orders-host.example/cpanel_backend/",
                "https://orders-host.example/"
            )
            for (url in allPossibilities) {
                // This skips the base that already returned 404. If every fallback fails, response
                // holds the last attempt's reply, and the success check below discards it.
                if (url != currentBase) {
                    // A fallback becomes the base URL only once it answers
                    response = NetworkClient.serviceFor(url).getOrders(user.clientId, user.isAdmin)
                    if (response.isSuccessful) {
                        NetworkClient.setBaseUrl(url)
                        // The URL is read back from NetworkClient so that _serverUrl mirrors
                        // whatever setBaseUrl stored.
                        _serverUrl.value = NetworkClient.getBaseUrl()
                        break
                    }
                }
            }
        }

        if (response.isSuccessful && response.body()?.success == true) {
            val networkOrders = response.body()?.orders
            if (networkOrders != null) {
                // Detect changes to notify!
                if (knownOrderProgressMap.isNotEmpty()) {
                    networkOrders.forEach { newOrder ->
                        val oldProgress = knownOrderProgressMap[newOrder.id]
                        val oldStatus = knownOrderStatusMap[newOrder.id]
                        val remark = newOrder.remarks.lastOrNull()?.text
                        // Only orders seen before are compared, because a new id has no old
                        // progress. For example, progress going from 40 to 60 with the same status
                        // notifies, and a status change alone also notifies.
                        if (oldProgress != null && (oldProgress != newOrder.progressPercentage || oldStatus != newOrder.orderStatus.name)) {
                            NotificationHelper.showOrderUpdateNotification(
                                context = context,
                                invoiceNumber = newOrder.invoiceNumber,
                                progressPercent = newOrder.progressPercentage,
                                statusLabel = newOrder.orderStatus.label,
                                remarkText = remark
                            )
                        }
                    }
                }
                
                // Set mapping for next comparison
                networkOrders.forEach { 
                    knownOrderProgressMap[it.id] = it.progressPercentage
                    knownOrderStatusMap[it.id] = it.orderStatus.name
                }
                
                // If backend fully responded, sync to local list
                _orders.value = networkOrders
            }
        }
    } catch (e: Exception) {
        // Failures are only logged, and _orders is assigned last, so it keeps its previous list.
        Log.d("Repository", "Network orders fetch failed: ${e.message}")
    }
}
