package com.elnoro.phoenix.ema.rx.schedulers

typealias AppSchedulers = com.elnoro.phoenix.ema.core.rx.AppSchedulers
