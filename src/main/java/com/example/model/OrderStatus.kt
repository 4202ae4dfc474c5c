/*
 * Order workflow states, each with a display label; REJECTED displays as "Cancelled".
 */
package com.example.model

enum class OrderStatus(val label: String) {
    NEW("New Order (Pending Accept)"),
    PENDING("Pending Approval"),
    ACCEPTED("Accepted"),
    IN_PROGRESS("In Progress"),
    TESTING("Testing & QA"),
    COMPLETED("Completed"),
    REJECTED("Cancelled")
}
