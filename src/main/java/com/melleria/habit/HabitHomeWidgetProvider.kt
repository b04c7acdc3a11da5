/*
 * Drives a home-screen habit list widget that reads a serialized habit string from shared
 * preferences and rebuilds each widget's RemoteViews; the list rows come from
 * HabitHomeWidgetService, which gets that string through the adapter intent. Both onUpdate and
 * onReceive first compare today's yyyyMMdd string with the stored "lastUpdateDate" and, on a new
 * day, replace "habits" with "initHabits". A tapped row returns here as a "habitClickAction"
 * broadcast carrying the widget id and HABIT_ID, which advances that habit's count, saves the list
 * and redraws that widget.
 */
package com.melleria.habit

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.RemoteViews
import es.antonborri.home_widget.HomeWidgetProvider
import launch.PendingIntentHelper
import java.text.SimpleDateFormat
import java.util.Date

class HabitHomeWidgetProvider : HomeWidgetProvider() {

    private fun getLastUpdateDate(context: Context): String {
        val widgetData = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        var date = widgetData.getString("lastUpdateDate", null)
        // With no stored date, today is saved and returned, so the first check after install sees
        // no day change and does not reset "habits".
        if (date == null) {
            date = SimpleDateFormat("yyyyMMdd").format(Date())
            saveLastUpdateDate(context, date)
        }
        return date
    }

    private fun saveLastUpdateDate(context: Context, date: String) {
        val widgetData = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        widgetData.edit()
            .putString("lastUpdateDate", date)
            .apply()
    }

    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        habitsStr: String?
    ) {
        println("开始更新视图 ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())}")
        val views = RemoteViews(context.packageName, R.layout.habit_home_layout)

        // Set up the adapter
        val intent = Intent(context, HabitHomeWidgetService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("habitsStr", habitsStr)
            // Encoding the intent and its extras into the data URI makes intents for different
            // widgets or lists unequal under Intent.filterEquals, which ignores extras, so the
            // system binds a separate factory instead of reusing another one.
            data = Uri.parse(this.toUri(Intent.URI_INTENT_SCHEME))
        }
        views.setRemoteAdapter(R.id.habit_list_view, intent)

        // Set empty view
        views.setEmptyView(R.id.habit_list_view, R.id.empty_view)

        // Set up the click listener template
        val clickIntent = Intent(context, HabitHomeWidgetProvider::class.java).apply {
            action = "habitClickAction"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        // Must be mutable so each row's fill-in intent can add HABIT_ID before delivery; the widget
        // id as request code keeps one template per widget, since extras don't tell them apart.
        val clickPendingIntentTemplate = PendingIntent.getBroadcast(
            context,
            appWidgetId,
            clickIntent,
            PendingIntent.FLAG_MUTABLE
        )
        views.setPendingIntentTemplate(R.id.habit_list_view, clickPendingIntentTemplate)


        // Open app on widget click
        val pendingIntent = PendingIntentHelper.getActivity(context, MainActivity::class.java)

        views.setOnClickPendingIntent(R.id.empty_view, pendingIntent)
        views.setOnClickPendingIntent(R.id.habit_title, pendingIntent)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }


    /**
     * The local habitsStr is switched to the reset value, so this pass draws the reset list; that
     * value is also written to "HomeWidgetPreferences".
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        var habitsStr = widgetData.getString("habits", null)

        var currentDate = SimpleDateFormat("yyyyMMdd").format(Date())
        var lastUpDate = getLastUpdateDate(context)
        println("刷新数据 onUpdate==================" + currentDate + " " + lastUpDate + " " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
        if (currentDate != lastUpDate) {
            println("非当日习惯数据，刷新习惯列表")
            habitsStr = widgetData.getString("initHabits", null)
            context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit()
                .putString("habits", habitsStr).apply()
            saveLastUpdateDate(context, currentDate)
        }
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, habitsStr)
        }
    }

    /**
     * Row clicks are handled here, and every intent still reaches super.onReceive so regular
     * widget broadcasts keep reaching onUpdate.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action.equals("habitClickAction")) {

            val widgetData =
                context!!.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
            val edit = widgetData.edit()
            var habitsStr = widgetData.getString("habits", null)

            var currentDate = SimpleDateFormat("yyyyMMdd").format(Date())
            var lastUpDate = getLastUpdateDate(context)
            println("刷新数据 -onReceive- onUpdate==================" + currentDate + " " + lastUpDate + " " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
            if (currentDate != lastUpDate) {
                println("非当日习惯数据，刷新习惯列表")
                habitsStr = widgetData.getString("initHabits", null)
                edit.putString("habits",habitsStr).apply()
                saveLastUpdateDate(context, currentDate)
            }



            // The widget id comes from the template's extras, while HABIT_ID is merged in from the
            // clicked row's fill-in intent.
            val appWidgetId =
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            val habitId = intent.getStringExtra("HABIT_ID")
            println("appWidgetId=$appWidgetId  habitId=$habitId")
            val habits = HabitStorage.deserialize(habitsStr)
            // Only the first habit with a matching id changes; a null or unknown id leaves the
            // list unchanged, but it is still reserialized and saved.
            for (habit in habits) {
                if (habit.id == habitId) {
                    // For example, with total 3 and count 2, a click makes count 3, which reaches
                    // total, so the habit is removed and leaves the list.
                    habit.count++
                    if (habit.count >= habit.total) {
                        habits.remove(habit)
                    }
                    // Leaving the loop right after the change means the iterator is never advanced
                    // after remove has modified the list.
                    break
                }
            }

            val hStr = HabitStorage.serialize(habits)

            // Save the updated list
            edit.putString("habits", hStr).apply()

            val appWidgetManager = AppWidgetManager.getInstance(context)
            updateWidget(context, appWidgetManager, appWidgetId, hStr)

            // Appends one entry per click after the existing log: the habit id, "||", the epoch
            // milliseconds and a "===" terminator.
            edit
                .putString("habitClockLog2",widgetData.getString("habitClockLog2", "")+habitId + "||" +System.currentTimeMillis()+ "===")
                .apply()
        }
        super.onReceive(context, intent)
    }
}
