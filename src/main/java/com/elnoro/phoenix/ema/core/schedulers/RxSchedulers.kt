package com.elnoro.phoenix.ema.core.schedulers

typealias RxSchedulers = com.elnoro.phoenix.ema.core.rx.AppSchedulers
