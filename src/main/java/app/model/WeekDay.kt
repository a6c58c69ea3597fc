package app.model

/**
 * The slot choices of one day of the week.
 */
data class WeekDay(var timings: ArrayList<TimeSlot>)
