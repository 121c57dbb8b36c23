/*
 * Maps a Boolean receiver to one of two fixed icon strings.
 */
package com.telvarel.common.domain

fun Boolean.getCheckIcon() =
    if (this)
        "\u2714\ufe0f"
    else
        "\ud83d\udeab"
