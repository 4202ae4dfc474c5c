/*
 * Maps an index to the content type of items[index]; out-of-range indexes throw.
 */
package com.example.ui.screens

import com.example.model.ServiceOrder

internal class ItemContentTypeFunction(
    private val contentType: (ServiceOrder) -> Any?,
    private val items: List<ServiceOrder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
