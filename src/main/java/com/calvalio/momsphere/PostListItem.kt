package com.calvalio.momsphere

/**
 * Post details for how it is fetched and store in model class
 */
class PostListItem {
    /**
     * Nullable and mutable with a default, so Firebase can build the item with the no-arg
     * constructor and then set the field.
     */
    var key_id:String? = null
}
