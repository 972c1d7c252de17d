package com.elnoro.phoenix.ema.util.ui

interface DataReceiver {
    fun setData(value: Any?)
}
