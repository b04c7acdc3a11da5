/*
 * Drives the home widget under Robolectric as a launcher would: store writes the habits and last
 * update date into HomeWidgetPreferences, update binds widget ids to HabitHomeWidgetProvider and
 * delivers the update broadcast, rows binds HabitHomeWidgetService with the adapter intent the
 * widget received and inflates its rows into the list, and tap clicks a row's icon. Each test must
 * store before update, and rows and tap need views that update returned.
 */
package com.melleria.habit

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViewsAdapter
import android.widget.TextView
import com.android.internal.widget.IRemoteViewsFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HabitHomeWidgetTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
    private val manager = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * Same yyyyMMdd form as lastUpdateDate, so storing today marks the habits as current, while an
     * older date such as 20000101 makes update start from initHabits.
     */
    private val today = SimpleDateFormat("yyyyMMdd").format(Date())
    private val read = habit("1", "Read", "read", 5, 2, "#4CAF50")
    private val water = habit("2", "Water", "water", 1, 0, "#2196F3")
    /**
     * Habits are separated by ##**&&@@ and each habit's six fields by #*&@#*&@, the layout that
     * Habit splits.
     */
    private val both = "$read##**&&@@$water"

    private fun habit(vararg fields: Any) = fields.joinToString("#*&@#*&@")

    /**
     * commit writes synchronously, so the values are in place before the broadcast; a null date
     * removes lastUpdateDate.
     */
    private fun store(habits: String, date: String?) =
        prefs.edit().putString("habits", habits).putString("lastUpdateDate", date).commit()

    /** The host's widget update for these ids, sent to the provider that the manifest registers. */
    private fun update(vararg ids: Int): List<View> {
        // Makes the shadow inflate fresh views on every update, so getViewFor shows the latest
        // RemoteViews.
        manager.setAlwaysRecreateViewsDuringUpdate(true)
        ids.forEach { manager.bindAppWidgetId(it, ComponentName(context, HabitHomeWidgetProvider::class.java)) }
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setPackage(context.packageName).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        // Runs the queued broadcast so the provider has drawn every widget before getViewFor reads
        // them.
        shadowOf(Looper.getMainLooper()).idle()
        return ids.map { manager.getViewFor(it) }
    }

    private fun adapterIntent(widget: View): Intent {
        val list = widget.requireViewById<ListView>(R.id.habit_list_view)
        // The service intent is held only by the list's private RemoteViewsAdapter, so reflection
        // reads it.
        return ReflectionHelpers.getField<RemoteViewsAdapter>(list, "mRemoteAdapter").remoteViewsServiceIntent
    }

    /** The rows that the host puts in the widget's list, from the bound service's factory. */
    private fun rows(widget: View): List<View> {
        val list = widget.requireViewById<ListView>(R.id.habit_list_view)
        val service = Robolectric.setupService(HabitHomeWidgetService::class.java)
        // Binding with the widget's own intent gives the service the same habitsStr and widget id
        // extras the provider sent.
        val factory = IRemoteViewsFactory.Stub.asInterface(service.onBind(adapterIntent(widget)))
        // Each RemoteViews row is applied against the list, so it inflates with list as its
        // parent.
        val rows = (0 until factory.count).map { factory.getViewAt(it).apply(context, list) }
        // A plain adapter hands back the already inflated rows, so the views the test asserts on
        // and taps are the ones inside the list.
        list.adapter = object : ArrayAdapter<View>(context, 0, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) = rows[position]
        }
        list.measure(0, 0)
        // ListView adds adapter rows as children only during layout, so tapped rows sit inside the
        // list.
        list.layout(0, 0, 500, 1000)
        return rows
    }

    private fun tap(row: View) {
        row.requireViewById<View>(R.id.habit_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(view: View, id: Int) = view.requireViewById<TextView>(id).text.toString()

    @Test
    fun updateDrawsEveryWidgetWithTheStoredHabits() {
        store(both, today)

        update(7, 8).zip(listOf(7, 8)).forEach { (widget, id) ->
            val intent = adapterIntent(widget)
            assertEquals(both, intent.getStringExtra("habitsStr"))
            assertEquals(id, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
            assertEquals(R.id.empty_view, widget.requireViewById<ListView>(R.id.habit_list_view).emptyView.id)
        }
    }

    @Test
    fun rowsShowEachHabit() {
        store(both, today)

        val rows = rows(update(7)[0])

        assertEquals(listOf("Read", "Water"), rows.map { text(it, R.id.habit_name) })
        // Read shows count/total, 2 of 5 as "2/5"; Water, at 0 of 1, shows an empty clock text.
        assertEquals(listOf("2/5", ""), rows.map { text(it, R.id.habit_clock) })
        val icon = rows[0].requireViewById<ImageView>(R.id.habit_icon)
        assertEquals(Color.parseColor("#4CAF50"), (icon.background as ColorDrawable).color)
        assertEquals(R.drawable.habit_icon_read, shadowOf(icon.drawable).createdFromResId)
        // An empty habits string must give a factory with no rows.
        store("", today)
        assertTrue(rows(update(7)[0]).isEmpty())
    }

    @Test
    fun tapCountsTheHabitAndRemovesItAtTotal() {
        store(both, today)
        // Rows come from widget 8, so the check after the first tap shows that tap redrawing that
        // widget's adapter intent.
        val rows = rows(update(7, 8)[1])
        val counted = habit("1", "Read", "read", 5, 3, "#4CAF50")

        // Read goes from 2 to 3, still under its total of 5, so it stays with the count raised.
        tap(rows[0])
        assertEquals("$counted##**&&@@$water", prefs.getString("habits", null))
        assertEquals("$counted##**&&@@$water", adapterIntent(manager.getViewFor(8)).getStringExtra("habitsStr"))
        // Water goes from 0 to 1, reaching its total of 1, so it drops out and only Read remains.
        tap(rows[1])
        assertEquals(counted, prefs.getString("habits", null))
        // Expects one id||number=== entry per tap in habitClockLog2, Read's id 1 first and then
        // Water's 2.
        assertTrue(prefs.getString("habitClockLog2", null)!!.matches(Regex("1\\|\\|\\d+===2\\|\\|\\d+===")))
    }

    @Test
    fun aNewDayStartsFromInitHabits() {
        prefs.edit().putString("initHabits", water).commit()
        // With no lastUpdateDate, the stored habits stay and today is recorded, rather than
        // initHabits being loaded.
        store(read, null)
        update(7)
        assertEquals(read, prefs.getString("habits", null))
        assertEquals(today, prefs.getString("lastUpdateDate", null))

        // An old date makes update replace the habits with initHabits, here Water, and record
        // today.
        store(read, "20000101")
        val widget = update(7)[0]
        assertEquals(water, adapterIntent(widget).getStringExtra("habitsStr"))
        assertEquals(today, prefs.getString("lastUpdateDate", null))

        val row = rows(widget)[0]
        // The date is made old again before the tap, which is expected to start from initHabits'
        // Water at 0 of 1, count it up to its total of 1 and leave no habits.
        store(read, "20000101")
        tap(row)
        assertEquals("", prefs.getString("habits", null))
    }

    @Test
    fun titleAndEmptyViewOpenTheApp() {
        store("", today)
        val widget = update(7)[0]

        // nextStartedActivity takes one started activity off the queue, so each click is checked
        // on its own.
        for (id in listOf(R.id.habit_title, R.id.empty_view)) {
            widget.requireViewById<View>(id).performClick()
            assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        }
    }
}
