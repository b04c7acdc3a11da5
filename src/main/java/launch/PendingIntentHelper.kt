/*
 * Wraps an explicit intent for an activity class in a PendingIntent.
 */
package launch

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object PendingIntentHelper {
    /**
     * Starts the given activity; immutable, since nothing fills the intent in.
     */
    fun getActivity(context: Context, activityClass: Class<out Activity>): PendingIntent {
        val intent = Intent(context, activityClass)
        // With request code 0 and equal intents, later calls for the same class return the same
        // PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }
}
