/*
 * Stores the section, user and analytics services given to its constructor and declares no members
 * of its own.
 */
package com.elnoro.phoenix.ema.services.notifications

import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

class NotificationService(
        private val sectionService: SectionService,
        private val userService: UserService,
        private val omnitureService: OmnitureService
)
