/*
 * Converts habit lists to and from one string, with fields joined by a fixed field separator and
 * habits by a fixed record separator; each record is rebuilt by Habit's string constructor.
 */
package com.melleria.habit

import model.Habit

class HabitStorage {
    companion object {
        fun serialize(habits: List<Habit>): String {
            if (habits.isEmpty()) {
                return ""
            }
            var str =""
            habits.forEach { habit -> str += habit.id+"#*&@#*&@"+habit.name+"#*&@#*&@"+habit.icon+"#*&@#*&@"+habit.total+"#*&@#*&@"+habit.count+"#*&@#*&@"+habit.color+"##**&&@@"  }
            str = if (str !="") {
                // The record separator is 8 characters long, so this strips the one after the last
                // habit and leaves two habits with exactly one separator between them.
                str.substring(0, str.length - 8)
            }else {
                str
            }
            return str
        }
        // parse string to list of habit
        fun deserialize(strHabits: String?): MutableList<Habit> {
            val hbs = mutableListOf<Habit>()
            // An empty string gives an empty list, which matches what serialize returns for no
            // habits.
            if (strHabits == null || strHabits == "") {
                return hbs
            }
            val sgHbs= strHabits.split("##**&&@@")
            if (sgHbs.isEmpty()) {
                return hbs
            }
            sgHbs.forEach { h ->
                hbs.add(Habit(h))
            }
            return hbs

        }
    }
}
