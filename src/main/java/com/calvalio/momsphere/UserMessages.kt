/*
 * Mutable holder of chat fields, each nullable and null by default.
 */
package com.calvalio.momsphere

class UserMessages {
    var chatID: String? = null
    var lastMessageID: String? = null
    var groupChat: String? = null
    var badge: Int? = null
}
