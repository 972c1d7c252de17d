package com.elnoro.phoenix.ema.view.adhesionads

sealed class AdhesionAdState

object HideAdhesionAd : AdhesionAdState()
