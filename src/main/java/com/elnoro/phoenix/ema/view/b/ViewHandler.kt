package com.elnoro.phoenix.ema.view.b

typealias ViewHandler<T> = com.elnoro.phoenix.ema.view.handler.ViewHandler<T>
