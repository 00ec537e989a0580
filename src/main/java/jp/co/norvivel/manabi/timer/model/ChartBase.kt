/*
 * Gives chart fragments a shared way to save a BarChart image to the gallery and to ask for
 * storage write permission first. A subclass's saveToGallery() picks its chart and calls the
 * protected overload. When permission is missing it can call requestStoragePermission, and
 * onRequestPermissionsResult calls saveToGallery() again once the grant arrives. The abstract
 * method must therefore work both from a user's tap and from the permission callback.
 */
package jp.co.norvivel.manabi.timer.model

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.snackbar.Snackbar

/**
 * グラフを表示するFragmentの基底クラス。グラフ画像のギャラリー保存と、そのための権限リクエストを持つ
 */
abstract class ChartBase : Fragment() {

    /** 表示中のグラフを保存する。権限が許可された後にも呼ばれる */
    abstract fun saveToGallery()

    protected fun saveToGallery(chart: BarChart, name: String) {
        // ファイル名が重ならないよう時刻を付ける。JPEG品質は70
        if (chart.saveToGallery(name + "_" + System.currentTimeMillis(), 70)) {
            Toast.makeText(context, "保存しました", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "保存に失敗しました", Toast.LENGTH_SHORT).show()
        }
    }

    protected fun requestStoragePermission(view: View?) {
        // Without a view the rationale Snackbar cannot be anchored, so the request is sent at
        // once. With a view, the Snackbar stays up until OK is tapped, and only that tap sends the
        // request.
        if (view != null && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(view, "グラフを保存するにはストレージへの書き込み権限が必要です", Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_STORAGE)
                }
                .show()
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_STORAGE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STORAGE) {
            // An empty result array, which Android gives when the request is interrupted, counts
            // as a failure. Only the first entry is read because a single permission is asked for.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToGallery()
            } else {
                Toast.makeText(context, "保存に失敗しました", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult; results with any other code go only
         * to super.
         */
        private const val PERMISSION_STORAGE = 0
    }
}
