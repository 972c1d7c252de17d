/*
 * Declares an empty class that has no members and no behaviour.
 */
package com.elnoro.phoenix.ema.services

class SectionServiceCommand
