/*
 * Draws one bitmap through a single Matrix that holds its position, scale and rotation, and
 * changes that matrix in response to touch gestures. A touch down chooses a mode: near the
 * bottom-right handle it scales and rotates around the stamp's center, inside the stamp it drags,
 * and anywhere else it deselects and returns false so the views below get the touch. Each
 * ACTION_MOVE adds only the change since the previous event, using the point kept in lastX and
 * lastY.
 */
package jp.co.norvivel.manabi.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * スタンプ表示用View
 * ドラッグで移動、右下のハンドルで拡大縮小・回転する。スタンプ外のタッチは下のViewに渡す
 */
class StampTouchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var bitmap: Bitmap? = null
    private var imageFileName: String? = null
    private var editable = true
    /**
     * Maps bitmap pixels to view coordinates. Drawing, hit tests and corner positions all read
     * this one matrix.
     */
    private val stampMatrix = Matrix()

    private val density = resources.displayMetrics.density
    /**
     * Handle radius in pixels is 12dp, for example 36 px at density 3.
     */
    private val handleRadius = 12 * density
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    // 0:なし 1:移動 2:拡大縮小・回転
    private var mode = 0
    /**
     * Position of the last touch event, so each MOVE applies only the movement since the previous
     * event and not since the touch down.
     */
    private var lastX = 0f
    private var lastY = 0f

    fun setImageBitamp(bitmap: Bitmap) {
        this.bitmap = bitmap
        invalidate()
    }

    fun setImageFileName(fileName: String) {
        imageFileName = fileName
    }

    fun getImageFileName(): String? = imageFileName

    /**
     * Only shows or hides the frame and handle and decides whether the handle can be grabbed. A
     * touch down on the stamp sets it back to true.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        invalidate()
    }

    /**
     * スタンプの中心を指定した位置に置く
     */
    fun setCenterPoint(point: PointF) {
        // Does nothing until a bitmap is set.
        val bm = bitmap ?: return
        // setTranslate replaces any earlier scale or rotation. Example: a 100x60 bitmap centered
        // at (200,300) gets its top-left corner at (150,270).
        stampMatrix.setTranslate(point.x - bm.width / 2f, point.y - bm.height / 2f)
        invalidate()
    }

    // 四隅（左上、右上、右下、左下）の表示位置
    private fun corners(bm: Bitmap): FloatArray {
        val w = bm.width.toFloat()
        val h = bm.height.toFloat()
        // Indices 4 and 5 hold the bottom-right corner, where the handle is drawn and hit-tested.
        val pts = floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)
        stampMatrix.mapPoints(pts)
        return pts
    }

    private fun center(bm: Bitmap): PointF {
        val pts = floatArrayOf(bm.width / 2f, bm.height / 2f)
        stampMatrix.mapPoints(pts)
        return PointF(pts[0], pts[1])
    }

    private fun isInStamp(bm: Bitmap, x: Float, y: Float): Boolean {
        val inverse = Matrix()
        // Mapping the touch back into bitmap pixels accounts for rotation. A matrix that cannot be
        // inverted, such as one scaled to zero, counts as a miss.
        if (!stampMatrix.invert(inverse)) return false
        val pts = floatArrayOf(x, y)
        inverse.mapPoints(pts)
        // Both edges are inclusive, so a touch exactly on the border counts as inside.
        return pts[0] in 0f..bm.width.toFloat() && pts[1] in 0f..bm.height.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bm = bitmap ?: return
        canvas.drawBitmap(bm, stampMatrix, null)
        if (editable) {
            val pts = corners(bm)
            val path = Path()
            path.moveTo(pts[0], pts[1])
            path.lineTo(pts[2], pts[3])
            path.lineTo(pts[4], pts[5])
            path.lineTo(pts[6], pts[7])
            path.close()
            canvas.drawPath(path, framePaint)
            // The handle is drawn at the mapped bottom-right corner, so it follows rotation and
            // scaling.
            canvas.drawCircle(pts[4], pts[5], handleRadius, handlePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bm = bitmap ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val pts = corners(bm)
                val dx = event.x - pts[4]
                val dy = event.y - pts[5]
                mode = when {
                    // The handle's hit area has twice the drawn radius: with a 36 px radius, any
                    // touch within 72 px of the corner counts. It is checked before the stamp
                    // body, so the handle wins where the two overlap.
                    editable && dx * dx + dy * dy <= 4 * handleRadius * handleRadius -> 2
                    isInStamp(bm, event.x, event.y) -> 1
                    else -> 0
                }
                if (mode == 0) {
                    // スタンプ外のタッチは選択を外して下のViewに渡す
                    setEditable(false)
                    // Returning false on DOWN means this view receives no further events from the
                    // gesture.
                    return false
                }
                // Reselects the stamp so the frame and handle reappear while it is being moved.
                setEditable(true)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (mode == 1) {
                    stampMatrix.postTranslate(event.x - lastX, event.y - lastY)
                } else if (mode == 2) {
                    val c = center(bm)
                    // The scale factor is the ratio of the finger's distance from the center now
                    // to its distance before, so going from 100 to 150 px grows the stamp by 1.5.
                    val lastDist = Math.hypot((lastX - c.x).toDouble(), (lastY - c.y).toDouble())
                    val dist = Math.hypot((event.x - c.x).toDouble(), (event.y - c.y).toDouble())
                    // 小さくなりすぎないようにする
                    val pts = corners(bm)
                    // The on-screen length of the top edge, which is the stamp's current scaled
                    // width.
                    val size = Math.hypot((pts[2] - pts[0]).toDouble(), (pts[3] - pts[1]).toDouble())
                    // Growing is always allowed, but shrinking only while that width is above four
                    // handle radii, for example 144 px at density 3. lastDist > 0 avoids dividing
                    // by zero when the previous point lay on the center.
                    if (lastDist > 0 && (dist > lastDist || size > handleRadius * 4)) {
                        val scale = (dist / lastDist).toFloat()
                        stampMatrix.postScale(scale, scale, c.x, c.y)
                    }
                    // The rotation is the change in the finger's angle around the center,
                    // converted to degrees.
                    val angle = Math.toDegrees(
                        Math.atan2((event.y - c.y).toDouble(), (event.x - c.x).toDouble()) -
                                Math.atan2((lastY - c.y).toDouble(), (lastX - c.x).toDouble())
                    ).toFloat()
                    // Scale and rotation both pivot on the center, so the center stays fixed while
                    // the handle follows the finger.
                    stampMatrix.postRotate(angle, c.x, c.y)
                }
                lastX = event.x
                lastY = event.y
                invalidate()
            }
            // Ends the gesture, and later MOVE events change nothing until the next DOWN.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mode = 0
        }
        // Consumes every event once a bitmap is set, except a DOWN outside the stamp.
        return true
    }
}
