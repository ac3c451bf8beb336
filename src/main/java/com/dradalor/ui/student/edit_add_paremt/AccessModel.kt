/*
 * Holds four mutable string access settings: to-do list, calendar, classroom and coin.
 */
package com.dradalor.ui.student.edit_add_paremt

data class AccessModel(
        var toDoList:String="",
        var calendar:String="",
        var classroom:String="",
        var coin:String=""
)
