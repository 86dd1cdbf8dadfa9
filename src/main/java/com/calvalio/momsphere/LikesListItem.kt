/*
 * Holds one item's key_id, a nullable string that starts null.
 */
package com.calvalio.momsphere

class LikesListItem {
    var key_id: String? = null
}
