package jp.co.norvivel.manabi.camera

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import java.io.IOException
import jp.co.norvivel.manabi.R

/**
 * フレームのアレイからグリッド毎の設定を行う
 */
class FrameGridListAdapter
/**
 * コンストラクタ.
 */
    (context: Context, private val resource: Int, private val itemList: Array<String>?) : ArrayAdapter<FrameGridListAdapter.ItemHolder?>(context, resource) {
    /**
     * 要素の数を返す
     * @return アレイの要素数
     */
    override fun getCount(): Int {
        // The count comes from itemList rather than ArrayAdapter's own storage, which stays empty.
        // A null list gives zero cells.
        return if (itemList != null) itemList.size else 0
    }

    /**
     * Returns a view for each object in a collection of data objects.
     * @param position A required int indicating the item within the adapter's data set whose view we want.
     * @param convertView An optional View object to reuse.
     * @param parent The ViewGroup that will be the parent.
     * @return A View that represents a particular item.
     */
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view = convertView
        val item: ItemHolder
        // ビューの生成
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(resource, null)
            item = ItemHolder()
            item.name = view.findViewById(R.id.frameTextView)
            item.stamp = view.findViewById(R.id.frame)
            view.tag = item
        } else {
            item = view.tag as ItemHolder
        }
        val assetManager = context.assets
        try {
            // Position 0 is the blank entry and loads nothing, so a recycled view there has
            // its image cleared.
            if (position > 0) {
                assetManager.open("frame/" + itemList!![position]).use { inputStream ->
                    val bmp = BitmapFactory.decodeStream(inputStream)
                    item.stamp!!.setImageBitmap(bmp)
                }
            } else {
                item.stamp!!.setImageDrawable(null)
            }
        } catch (e: IOException) {
            // On a failed read the cell gets no new image, but the view is still returned.
            Log.e("Camera", "IOException: $e")
        }
        return view!!
    }

    /**
     * グリッド項目のViewを保持する
     */
    class ItemHolder {
        var name: TextView? = null
        var stamp: ImageView? = null
    }

}
