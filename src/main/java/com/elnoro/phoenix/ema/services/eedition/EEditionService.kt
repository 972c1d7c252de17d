/*
 * EEditionService is an alias of EEditionServiceImpl, so both names denote the same class. The
 * class only stores the user service, the AnalyticsTracker and the OmnitureService it is
 * constructed with.
 */
package com.elnoro.phoenix.ema.services.eedition

import com.elnoro.phoenix.ema.services.AnalyticsTracker
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

typealias EEditionService = EEditionServiceImpl

class EEditionServiceImpl(
        private val userService: UserService,
        private val activeSubscriptionService: AnalyticsTracker,
        private val omnitureService: OmnitureService
)
