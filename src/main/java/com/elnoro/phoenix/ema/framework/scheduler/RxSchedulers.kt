package com.elnoro.phoenix.ema.framework.scheduler

typealias RxSchedulers = com.elnoro.phoenix.ema.core.rx.AppSchedulers
