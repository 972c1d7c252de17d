/*
 * The sealed base for the actions that StoryDetailActivityViewModel pairs with view handlers.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

sealed class StoryDetailAction
