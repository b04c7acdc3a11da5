/*
 * Gives each list-widget binding a HabitRemoteViewsFactory built from the application context and
 * the binding intent.
 */
package com.melleria.habit

import android.content.Intent
import android.widget.RemoteViewsService

class HabitHomeWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return HabitRemoteViewsFactory(applicationContext, intent)
    }
}
