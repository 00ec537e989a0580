/*
 * Checks the camera screen's frame-and-stamp flow from start to end: the test reaches the screen
 * from the launcher, loads an album picture through the crop screen, adds one frame and two
 * stamps, saves, and then deletes them. The save is captured through Robolectric's content
 * resolver, so the test can decode the written JPEG and inspect its shape and pixels. The steps
 * must run in this order, because each one reads views or results left by the one before.
 */
package jp.co.norvivel.manabi.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.ByteArrayOutputStream
import java.io.File
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stub.AppHost

/**
 * NATIVE graphics mode makes Robolectric really draw bitmaps, so compress, decode and getPixel
 * below see the rendered pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {

    @Test
    fun frameAndStampsAreSavedSquareWithoutHandlesAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        // The camera and media permissions are granted before any screen starts, so no runtime
        // permission prompt interrupts the taps.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        // from the launcher to the apps tab, 便利アプリ → マナビカメラ
        appStorage().setShownTutorial()
        // The home activity is built from the intent the launch started, not by hand. It is built
        // and set up before the tab is switched.
        AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val home = Robolectric.buildActivity(HomeBottomBaseActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        AppHost.settle()
        // Selecting the apps tab has to be followed by settle before the camera row is there to
        // click.
        home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).selectedItemId = R.id.menu_home_bottom_apps
        AppHost.settle()
        // The tap opens a list dialog. Its item 0 is clicked on the next line, and the cast below
        // fails unless that item leads to CameraActivity.
        home.findViewById<View>(R.id.ll_camera_group).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        AppHost.settle()
        val camera = AppHost.next() as CameraActivity

        // a picture from the album, cropped square
        camera.findViewById<View>(R.id.btn_album).performClick()
        // A 40×30 all-blue picture is not square, so the square check after saving proves the crop
        // happened, and its blue pixels are what the handle check reads later.
        val blue = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val photo = File(camera.cacheDir, "p.jpg").apply { blue.compress(Bitmap.CompressFormat.JPEG, 90, outputStream()) }
        // The album pick's result is delivered by hand to the activity the album button started,
        // with the JPEG's file URI as its data.
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = AppHost.next()!!
        // Menu item 0 of the crop screen finishes the crop. Its result code and intent are then
        // handed back to the camera with the crop's own launching intent as the request.
        shadowOf(crop).clickMenuItem(0)
        shadowOf(camera).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        AppHost.settle()

        // Frame item 1 and stamp items 0 and 1 are picked, so one frame view and two stamp views
        // are expected below.
        camera.findViewById<GridView>(R.id.frame_gridview).performItemClick(null, 1, 1)
        val stamps = camera.findViewById<GridView>(R.id.stamp_gridview)
        stamps.performItemClick(null, 0, 0)
        stamps.performItemClick(null, 1, 1)
        AppHost.settle()
        val frames = camera.findViewById<ViewGroup>(R.id.frame_container_view)
        val stampContainer = camera.findViewById<ViewGroup>(R.id.stamp_container_view)
        assertEquals(listOf(1, 2), listOf(frames.childCount, stampContainer.childCount))

        val saved = ByteArrayOutputStream()
        // The stream is bound to item 1 of the external images collection, where the test expects
        // the save to write its JPEG.
        shadowOf(camera.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)
        camera.findViewById<View>(R.id.btn_camera_image_save).performClick()
        val image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        assertEquals(image.width, image.height)
        // both stamps (96 px) sit at the centre; an edit handle would be a white dot at their lower right corner
        val handle = image.getPixel(stampContainer.width / 2 + 48, stampContainer.height / 2 + 48)
        assertTrue(Integer.toHexString(handle), Color.red(handle) < 128 && Color.blue(handle) > 128)
        // The count 2 matches the two stamps placed.
        assertEquals(2, ShadowLog.getLogsForTag("FA").count { it.msg.contains("camera_stamp_saved") })

        camera.findViewById<View>(R.id.btn_del_stamps).performClick()
        // Deleting clears both containers, the frame as well as the stamps.
        assertEquals(listOf(0, 0), listOf(frames.childCount, stampContainer.childCount))
    }
}
