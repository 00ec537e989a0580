/*
 * Holds the views of one open-campus entry history row, each looked up by ID once when the holder
 * is built, so binding code can reuse them without searching again. Every property is non-null, so
 * the inflated row layout must contain all nine IDs, and a missing one fails during construction.
 */
package jp.co.norvivel.manabi.profile

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.norvivel.manabi.R

class EventOcEntryHistListItemListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // 受付番号
    var tv_require_no: TextView = itemView.findViewById(R.id.tv_require_no)
    // 受付状態
    var tv_require_status: TextView = itemView.findViewById(R.id.tv_require_status)
    // 大学名
    var tv_opencampus_univ_name: TextView = itemView.findViewById(R.id.tv_opencampus_univ_name)
    // イベント名
    var tv_opencampus_event: TextView = itemView.findViewById(R.id.tv_opencampus_event)
    // 参加日時
    var tv_opencampus_required_datetime: TextView = itemView.findViewById(R.id.tv_opencampus_required_datetime)

    // アクションラベル
    var tv_opencampus_required_modify: TextView = itemView.findViewById(R.id.tv_opencampus_required_modify)
    // アクションアイコン
    var iv_opencampus_required_modify: ImageView = itemView.findViewById(R.id.iv_opencampus_required_modify)

    // アクショングループ
    var rl_opencampus_required_modify_group: RelativeLayout = itemView.findViewById(R.id.rl_opencampus_required_modify_group)

    // オープンキャンパス・リストアイテム（アコーディオン）
    var ll_opencampus_required_group: LinearLayout = itemView.findViewById(R.id.ll_opencampus_required_group)
}
