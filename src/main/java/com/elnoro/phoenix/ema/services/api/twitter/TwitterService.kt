package com.elnoro.phoenix.ema.services.api.twitter

class TwitterService
