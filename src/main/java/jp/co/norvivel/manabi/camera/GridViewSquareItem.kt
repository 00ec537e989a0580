package jp.co.norvivel.manabi.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * 正方形を描画するViewクラス
 */
class GridViewSquareItem : RelativeLayout {

    /**
     * Constructor
     * @param context Context
     */
    constructor(context: Context) : this(context, null){
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle Style
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * onMeasureを正方形に
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing heightMeasureSpec for both axes makes width follow the height constraint. For
        // example, an exact 120px height gives a 120x120 item, and widthMeasureSpec is ignored.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
