package com.elnoro.phoenix.ema.core.rx

typealias Schedulers = AppSchedulers
