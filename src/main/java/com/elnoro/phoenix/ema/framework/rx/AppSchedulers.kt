package com.elnoro.phoenix.ema.framework.rx

typealias AppSchedulers = com.elnoro.phoenix.ema.core.rx.AppSchedulers
