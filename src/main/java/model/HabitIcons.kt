/*
 * Looks up drawables by icon key; a key not in the map gives null from get.
 */
package model

import com.melleria.habit.R

object HabitIcons {
    /**
     * A habit's icon key to its drawable.
     */
    val icons = mapOf(
        "read" to R.drawable.habit_icon_read,
        "run" to R.drawable.habit_icon_run,
        "water" to R.drawable.habit_icon_water
    )
}
