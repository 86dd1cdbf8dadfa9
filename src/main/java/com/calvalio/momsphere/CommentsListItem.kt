/*
 * Data holder with one nullable key_id string, null until set.
 */
package com.calvalio.momsphere

class CommentsListItem {
    var key_id: String? = null
}
