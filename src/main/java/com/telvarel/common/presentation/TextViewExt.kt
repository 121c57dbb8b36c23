/*
 * Underlines the whole current text by wrapping it in a span over every character; setting new
 * text later drops the underline.
 */
package com.telvarel.common.presentation

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.Button
import android.widget.TextView

fun TextView.underlineText() {
    val string = SpannableString(text)
    string.setSpan(UnderlineSpan(), 0, string.length, 0)
    text = string;
}

fun Button.underlineText() {
    val string = SpannableString(text)
    string.setSpan(UnderlineSpan(), 0, string.length, 0)
    text = string;
}
