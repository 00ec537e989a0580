/*
 * Builds the tree row view for one card, showing its title and a progress bar taken from the
 * user's flashcard logs. The holder copies the given log list when it is constructed. The tree
 * library calls createNodeView for each node. That method finds the log whose genre code and card
 * id match the item and treats its progress as a percentage. A nonzero value shows the number and
 * a bar scaled to the group's width, red at 100 and accent colour below that, while zero hides
 * both.
 */
package jp.co.norvivel.manabi.ankicard.model

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import aws.model.FlashcardLog

import com.unnamed.b.atv.model.TreeNode

import jp.co.norvivel.manabi.R

class BunyaChildHolder(context: Context?, grKai2: String, flashcardLogList: List<FlashcardLog>) : TreeNode.BaseNodeViewHolder<CardTreeItem>(context) {
    private var grKai2: String = ""
    /**
     * Filled by addAll into a new list, so later adds or removes on the caller's list do not reach
     * this holder.
     */
    private val flashcardLogList = mutableListOf<FlashcardLog>()

    init {
        this.grKai2 = grKai2
        this.flashcardLogList.addAll(flashcardLogList)
    }

    override fun createNodeView(node: TreeNode?, item: CardTreeItem): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.ankicard_card_item, null, false)
        val tvProgNum = view.findViewById<TextView>(R.id.tv_progress_num)
        val flProgGroup = view.findViewById<FrameLayout>(R.id.fl_progressbar_group)
        val flProgStatus = view.findViewById<FrameLayout>(R.id.fl_progress_status)
        val tvChild = view.findViewById<TextView>(R.id.tv_child_text)

        // 進捗率計算
        val prog: Int = flashcardLogList.firstOrNull { flashcardLog ->
            flashcardLog.card.genreCd == item.genreId
                    && item.card.id == flashcardLog.card.cardId
        }?.card?.progress ?: 0

        // Only the first matching log counts, and no match gives 0. For example, progress 45
        // becomes 0.45.
        val progNorm: Double = prog.toDouble() / 100.0

        if (prog != 0) {
            tvProgNum?.visibility = View.VISIBLE
            flProgGroup?.visibility = View.VISIBLE
            tvProgNum?.text = "$prog%"

            // This reads the group's layout param width, not its measured width. Only a fixed
            // pixel width scales; match_parent or wrap_content are negative constants that end up
            // clamped to a zero-width bar.
            val totalWidth: Int = flProgGroup?.let { fProStatus  ->
                fProStatus.layoutParams?.let { layoutParams ->
                    layoutParams.width
                } ?: 0
            } ?: 0
            val width = totalWidth * progNorm
            // For example, a width of 200 at 45% gives 90, minus 8 is 82. Small results are
            // clamped at 0 so the width is never negative.
            flProgStatus?.layoutParams?.width = (width.toInt() - 8).coerceAtLeast(0)
            if(prog == 100) {
                flProgStatus?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.redColor)
                tvProgNum?.setTextColor(Color.parseColor("#FF0000"))
            } else {
                flProgStatus?.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.colorAccent)
                tvProgNum?.setTextColor(Color.parseColor("#079DDC"))
            }
        } else {
            tvProgNum?.visibility = View.GONE
            flProgGroup?.visibility = View.GONE
        }

        // ツリーアイテム設定
        var allString: String = item.card.title
        // Titles over ten characters are cut to their first ten characters plus ･･･. A
        // 12-character title therefore shows 10 characters and the ellipsis.
        if (allString.length > 10) {
            val leftString = allString.substring(0, 10)
            allString = leftString + "･･･"
        }
        tvChild?.text = allString
        return view
    }
}
