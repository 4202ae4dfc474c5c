package com.example.ui.screens

import com.example.model.ServiceOrder

internal object DefaultContentType : (ServiceOrder) -> Any? {
    /**
     * Returns null for every order, so every order has the same content type.
     */
    override fun invoke(item: ServiceOrder): Any? = null
}
