/*
 * Wraps a nullable list of filter-word entries, exposed through filterWords, which returns the
 * private filter_words field unchanged, so null means no list is set.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class LimitTestBean : Serializable {
    val filterWords: List<FilterWordsBean>?
        get() = filter_words
    private val filter_words: List<FilterWordsBean>? = null

    /**
     * Only jumpType and jumpUrl are readable; the other fields are private without getters and
     * default to empty strings.
     */
    class FilterWordsBean : Serializable {
        private val id = ""
        private val type = ""
        private val name = ""
        private val function = ""
        val jumpType: String
            get() = jump_type
        private val jump_type = ""
        private val icon = ""
        val jumpUrl: String
            get() = jump_url
        private val jump_url = ""
    }
}
