package com.elnoro.phoenix.ema.framework.di.rx

typealias SchedulerProvider = com.elnoro.phoenix.ema.core.rx.AppSchedulers
