package com.elnoro.phoenix.ema.services.eedition

typealias EEditionService = com.elnoro.phoenix.ema.services.q.EEditionServiceImpl
