package com.elnoro.phoenix.ema.view

import androidx.appcompat.app.AppCompatActivity

class PhotoViewerActivity : AppCompatActivity()
