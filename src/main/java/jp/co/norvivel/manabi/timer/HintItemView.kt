/*
 * Builds a hint row from XML attributes. The constructor reads an icon, title, content text and
 * divider flag from the HintItemView styleable, and inflates timer_hint_item into itself. It then
 * fills in only the views whose attribute was given, and shows or hides the divider.
 */
package jp.co.norvivel.manabi.timer

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.norvivel.manabi.R

class HintItemView : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        var iconDrawable: Drawable? = null
        var title: String? = null
        var content: String? = null
        var isShowDivider = true
        context.theme.obtainStyledAttributes(attrs, R.styleable.HintItemView, 0, 0).apply {

            try {
                // Attribute indices within R.styleable.HintItemView
                iconDrawable = getDrawable(2)
                title = getString(3)
                content = getString(0)
                // When the attribute is absent, the divider defaults to shown.
                isShowDivider = getBoolean(1, true)
            } finally {
                // Recycling in finally releases the typed array even if reading an attribute
                // throws.
                recycle()
            }

        }

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Because this view is passed as the root, the layout's children are attached to this
        // ConstraintLayout, and rootView is this view itself.
        val rootView = inflater.inflate(R.layout.timer_hint_item, this)

        // An absent attribute leaves the layout's own default in that view.
        iconDrawable?.let {
            rootView.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(it)
        }
        title?.let {
            rootView.findViewById<TextView>(R.id.tv_parent).text = it
        }
        content?.let {
            rootView.findViewById<TextView>(R.id.tv_content).text = it
        }
        rootView.findViewById<View>(R.id.iv_divider).visibility = if (isShowDivider) View.VISIBLE else View.GONE
    }
}
