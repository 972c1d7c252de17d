/*
 * Abstract holder of a user; subclasses may override user.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

abstract class AuthBundle(open val user: User)
