package com.example.ui.screens

import com.example.model.ServiceOrder

internal object DefaultItemKey : (ServiceOrder) -> Any? {
    /**
     * Returns null for every order, so no order gets a distinct key.
     */
    override fun invoke(item: ServiceOrder): Any? = null
}
