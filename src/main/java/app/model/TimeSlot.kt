package app.model

/**
 * One choice in a day's slot grid: "N/A", or the hours startTime to endTime, with its am/pm label.
 */
data class TimeSlot(var startTime: String, var endTime: String, var hours: String, var selected: Boolean)
