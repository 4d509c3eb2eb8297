// Stand-in for DataFixerUpper's Either, which no registry serves: one of two values.
package com.mojang.datafixers.util

abstract class Either[L, R]:
  def map[C](left: L => C, right: R => C): C

object Either:
  def left[L, R](value: L): Either[L, R] = new Either[L, R]:
    def map[C](left: L => C, right: R => C) = left(value)
  def right[L, R](value: R): Either[L, R] = new Either[L, R]:
    def map[C](left: L => C, right: R => C) = right(value)
