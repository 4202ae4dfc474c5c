/*
 * Resolves a lazy list key by index using the per-item key function.
 */
package com.example.ui.screens

internal class AdminOrdersTabItemKey(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
