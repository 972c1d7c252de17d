/*
 * Auth failures; NoUserException is raised when no user is signed in.
 */
package com.elnoro.phoenix.ema.exception.auth

sealed class AuthException(message: String) : Exception(message) {
    class NoUserException : AuthException("No signed-in user")
}
