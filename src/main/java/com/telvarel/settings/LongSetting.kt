/*
 * Lists long preferences; the repository stores both as decimal text.
 */
package com.telvarel.settings

enum class LongSetting(override val key: String, val default: Long) : Setting {
    CHECK_NEWS_DATE("date_verif_news", 0L),
    READ_NEWS_DATE("date_vue_news", 0L),
}
