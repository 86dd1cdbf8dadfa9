/*
 * Holds a key_id and name pair; both stay null until set.
 */
package com.calvalio.momsphere

class ListMsgId {
    var key_id: String? = null
    var name: String? = null
}
