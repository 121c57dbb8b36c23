/*
 * An empty open class that other types can extend.
 */
package com.telvarel.common.presentation

open class UiAction
