/*
 * Mutable tag record with an id, a name, a check state, an optional bound CheckBox and nested
 * child tags.
 */
package jp.co.norvivel.manabi.portfolio

import android.widget.CheckBox

import java.util.ArrayList

/**
 * タグの情報を保持します。
 */
internal class Tag {
    var id: String = ""
    var name: String = ""
    var checkBox: CheckBox? = null
    var isChecked = false
    var subTags: ArrayList<Tag> = arrayListOf<Tag>()
}
