package com.elnoro.phoenix.ema.view.base

typealias ViewHandler<T> = com.elnoro.phoenix.ema.view.handler.ViewHandler<T>
