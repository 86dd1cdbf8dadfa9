package com.calvalio.momsphere

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Single shared instance; task success or failure is not checked.
 */
object SignOutCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // The result of the task is ignored
    }
}
