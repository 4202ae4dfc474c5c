package com.example.ui.screens

/**
 * Key function that ignores the item and always returns null.
 */
internal object AdminOrdersTabDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
