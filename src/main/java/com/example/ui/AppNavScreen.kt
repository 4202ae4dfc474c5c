/*
 * Seven screen identifiers, compared by identity and ordered as declared.
 */
package com.example.ui

enum class AppNavScreen {
    LOGIN,
    SERVICES,
    ORDER_CHECKOUT,
    MY_ORDERS,
    ORDER_DETAIL,
    PROFILE,
    ADMIN_PANEL
}
