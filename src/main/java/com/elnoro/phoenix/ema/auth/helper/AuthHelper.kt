/*
 * Signs the user out: it removes every entry in the private "signin" preferences file and then has
 * UserService clear its stored user.
 */
package com.elnoro.phoenix.ema.auth.helper

import android.app.Application
import android.content.Context
import com.elnoro.phoenix.ema.services.UserService

/**
 * The signed-in session, kept in the "signin" preferences.
 */
class AuthHelper(private val application: Application, private val userService: UserService) {

    fun clearSession() {
        application.getSharedPreferences("signin", Context.MODE_PRIVATE).edit().clear().apply()
        userService.clearUser()
    }
}
