/*
 * Delivery states of a message; MessageData defaults to SENT.
 */
package com.ixlalio.sihaymenu3

enum class MessageStatus {
    PENDING, SENT, READ
}
