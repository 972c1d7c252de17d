package com.elnoro.phoenix.ema.core.rx.schedulers

typealias RxSchedulers = com.elnoro.phoenix.ema.core.rx.AppSchedulers
