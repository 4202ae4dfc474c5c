package com.example.ui.screens

/**
 * Content type function that ignores the item and always returns null.
 */
internal object AdminOrdersTabDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
