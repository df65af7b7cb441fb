/*
 * A content-type function that returns null for any item it is given.
 */
package com.ixlalio.sihaymenu3

object MensajeItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
