/*
 * Carries the activity plus shared recipient-id and device-token cells.
 */
package com.calvalio.momsphere

import kotlin.jvm.internal.Ref

class ReplyNotifier(val activity: PostCommentsActivity,val subParId: Ref.ObjectRef<String?>,val subParDeviceToken: Ref.ObjectRef<String?>) {
}
