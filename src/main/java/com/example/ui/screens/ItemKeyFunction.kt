/*
 * Maps an index to the key of items[index]; out-of-range indexes throw.
 */
package com.example.ui.screens

import com.example.model.ServiceOrder

internal class ItemKeyFunction(
    private val key: (ServiceOrder) -> Any,
    private val items: List<ServiceOrder>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
