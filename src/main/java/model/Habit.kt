/*
 * Parses one record by splitting on the field separator and taking the first six pieces by
 * position; extra pieces are ignored, and only count can change afterwards.
 */
package model

/**
 * One habit, built from the fields that HabitStorage.serialize joins with "#*&@#*&@":
 * id, name, icon, total, count, color.
 */
class Habit(str: String) {
    val id: String
    val name: String
    val icon: String
    val total: Int
    var count: Int
    val color: String

    init {
        val fields = str.split("#*&@#*&@")
        id = fields[0]
        name = fields[1]
        icon = fields[2]
        // Fewer than six pieces throw IndexOutOfBoundsException; a non-numeric total or count
        // throws NumberFormatException.
        total = fields[3].toInt()
        count = fields[4].toInt()
        color = fields[5]
    }
}
