package com.melleria.habit

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import model.Habit
import model.HabitIcons

class HabitRemoteViewsFactory(
    private val mContext: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    private var habits: MutableList<Habit> = mutableListOf()

    override fun onCreate() {
        // Retrieve the data from the intent and deserialize it into the habits list
        val habitsString = intent.getStringExtra("habitsStr")
        // The list is read once here; onDataSetChanged does nothing, so new data needs a new
        // adapter intent.
        habits = HabitStorage.deserialize(habitsString)
    }

    override fun onDataSetChanged() {
    }

    override fun onDestroy() {
        habits.clear()
    }

    override fun getCount(): Int = habits.size

    override fun getViewAt(position: Int): RemoteViews {
        // Use the single habit layout
        val rv = RemoteViews(mContext.packageName, R.layout.habit_single_layout)

        // Get the habit for the current position
        val habit = habits[position]

        // Set the icon resource looked up by the habit's icon key
        val iconResId = HabitIcons.icons[habit.icon]!!
        // The !! throws when the icon key has no entry in HabitIcons.icons.
        rv.setImageViewResource(R.id.habit_icon, iconResId)

        // Set the icon background color
        rv.setInt(R.id.habit_icon, "setBackgroundColor", Color.parseColor(habit.color))

        // Set the habit name
        rv.setTextViewText(R.id.habit_name, habit.name)

        // Fill-in intent carrying the habit id for the click template
        val fillInIntent = Intent().apply {
            // The fill-in extras merge into the template broadcast, which reads HABIT_ID.
            val extras = Bundle().apply {
                putString("HABIT_ID", habit.id)
            }
            putExtras(extras)
        }

        // Set the fill-in intent on the icon
        rv.setOnClickFillInIntent(R.id.habit_icon, fillInIntent)

        // Set clock
        rv.setTextViewText(R.id.habit_clock, if (habit.total > 1) "${habit.count}/${habit.total}" else "")

        // Counts show only for multi-step habits, for example 2/5; a total of 1 shows nothing.
        return rv
    }

    // Standard RemoteViewsFactory methods
    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount(): Int = 1
    /**
     * Ids are positions, so they are stable only while the list order is unchanged.
     */
    override fun getItemId(position: Int): Long = position.toLong()
    override fun hasStableIds(): Boolean = true
}
