/*
 * Runs a square camera screen: a live Camera2 preview, a still shot or a cropped album picture,
 * stamps and frames laid over it, and a saved composite image. Control flows from the preview
 * surface becoming available through setupCamera, openCamera and stateCallback into startPreview,
 * which starts a repeating preview request. The shutter path runs lockFocus, then capture through
 * captureCallback, and onImageAvailableListener shows the rotated still. The save button draws the
 * composed layout into a bitmap. That bitmap goes either into the album through MediaStore or into
 * the static pfoBitmap when the screen was opened with the "pfo" extra. Camera objects are shared
 * across a background HandlerThread and the UI thread, and onPause tears them down in a fixed
 * order.
 */
package jp.co.norvivel.manabi.camera

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import aws.model.Totalloginday

import com.google.android.material.tabs.TabLayout
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Collections

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage

/**
 * Holds all camera, view and dialog state; most views are lateinit and are assigned in initView,
 * which onCreate calls before setListener reads them.
 */
class CameraActivity() : ManabiBaseActivity() {

    // tab
    private lateinit var tl_table: TabLayout
    private lateinit var vp_content: ViewPager
    /**
     * Both tab fragments are assigned only in setTab, which runs after login days are handled; the
     * save handler reads tabFrame.selectedFrameFileName.
     */
    private lateinit var tabStamp: StampFragment
    private lateinit var tabFrame: FrameFragment

    // write permission
    val  PERMISION_WRITE_STORAGE = 1000

    // read permission
    val PERMISION_READ_STORAGE = 1001

    // camera permission
    val PERMISION_CAMERA = 1002

    // alubamu permission
    val PICK_IMAGE_REQUESTCODE = 400

    // camera view
    private var cameraDevice: CameraDevice? = null
    /**
     * Always set to the same value as captureSize in setupCamera; startPreview and
     * configureTransform dereference it, so setupCamera must run before the device opens.
     */
    private var previewSize: Size? = null
    private var captureSize: Size? = null
    /**
     * Built once per session in onConfigured from captureRequestBuilder; cameraReturn and
     * unlockFocus replay it to restart the repeating preview.
     */
    private var captureRequest: CaptureRequest? = null
    private var captureSession: CameraCaptureSession? = null
    /**
     * Shared by the preview request and the autofocus trigger requests in lockFocus and
     * unlockFocus, so the last AF trigger value set stays on the builder.
     */
    private var captureRequestBuilder: CaptureRequest.Builder? = null
    /**
     * Created with room for one JPEG image, so each acquired image must be closed before the next
     * can arrive.
     */
    private var imageReader: ImageReader? = null
    private lateinit var previewView: TextureView
    private lateinit var camera_preview: ImageView

    // camera button
    private lateinit var btn_camera: ImageButton;
    private lateinit var btn_return: ImageButton;
    private lateinit var btn_switch: ImageButton;
    private lateinit var btn_album: ImageButton;

    // camera save button
    private lateinit var btn_camera_image_save: ImageButton;

    // camera handler
    private var backgroundThread: HandlerThread? = null
    /**
     * Camera callbacks, session callbacks and the image listener all run on this handler's thread;
     * it is null between stopBackgroundThread and the next startBackgroundThread.
     */
    private var backgroundHandler: Handler? = null
    private var mainHandler: Handler? = null

    // camera direction
    val CAMERA_FRONT = "1"
    val CAMERA_BACK = "0"
    /**
     * Holds one of the two id strings above; the switch button flips it by the lens facing of the
     * current id, and setupCamera and the image listener read it.
     */
    private var cameraId = CAMERA_BACK
    /**
     * Placeholder width until initScreenSize replaces it with the display width in pixels;
     * initView uses it for every square view.
     */
    private var screenWidth = 500
    /**
     * hideScreenBar overwrites this with the real SDK level before onWindowFocusChanged reads it.
     */
    private var currentApiVersion = 28

    // pfo helper
    companion object {
        /**
         * Static holder for the composed bitmap when the activity was started with open_camera
         * equal to "pfo"; setResult there carries no data, so this field is the only place the
         * image is left.
         */
        var pfoBitmap: Bitmap? = null
        /**
         * Maps display rotation to a degree offset used in the still-image rotation formula of
         * onImageAvailableListener.
         */
        private val ORIENTATIONS = SparseIntArray().apply {
            append(Surface.ROTATION_0, 90)
            append(Surface.ROTATION_90, 0)
            append(Surface.ROTATION_180, 270)
            append(Surface.ROTATION_270, 180)
        }
    }

    /**
     * Starts the camera once the TextureView's surface exists, using its pixel size; returning
     * false from onSurfaceTextureDestroyed means the view does not release the SurfaceTexture
     * itself.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            setupCamera(width, height)
            openCamera()
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        }
    }

    /**
     * onOpened runs on backgroundHandler's thread and immediately builds the preview session, so
     * the image reader must already exist from setupCamera.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            startPreview()
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            cameraDevice = null
        }

        // Reuses onDisconnected to close the device, so any error leaves no open device reference.
        override fun onError(camera: CameraDevice, error: Int) {
            onDisconnected(camera)
            cameraDevice = null
        }

    }

    /**
     * Used only by lockFocus: when the autofocus-start request completes, the still capture is
     * issued, which chains the shutter steps without waiting for focus state.
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {

        override fun onCaptureProgressed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            partialResult: CaptureResult
        ) {
        }

        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            capture()
        }
    }

    /**
     * Runs on backgroundHandler's thread for each JPEG the reader produces; it decodes, rotates,
     * mirrors for the front lens and then hands the result to the UI.
     */
    private val onImageAvailableListener = ImageReader.OnImageAvailableListener { imageReader ->
        val image = imageReader.acquireNextImage()
        // A JPEG image has a single plane; the whole buffer is copied out so BitmapFactory can
        // decode it as a byte array.
        val buffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.capacity())
        buffer.get(bytes)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Reads characteristics for the current cameraId, so the rotation and mirroring below
        // follow whichever camera is selected when the image arrives.
        val characteristics: CameraCharacteristics = manager.getCameraCharacteristics(cameraId!!)

        // 写真の向きを調整する
        val cameraOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val rotationDegree: Int
        val relativeOrientation: Int
        // Adds the sensor angle, the ORIENTATIONS offset and 270, modulo 360; for a sensor at 90
        // with the display at ROTATION_0 this is (90 + 90 + 270) % 360 = 90 degrees.
        relativeOrientation =
            (cameraOrientation + ORIENTATIONS.get(windowManager.defaultDisplay.rotation) + 90 * 3) % 360
        rotationDegree = relativeOrientation
        var adjustedBitMap: Bitmap = adjustPhotoRotation(bitmap, rotationDegree)
        val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

        // Front-lens shots are flipped horizontally after rotation so they look like the mirrored
        // preview.
        if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT) {
            adjustedBitMap = overturnFrontCameraBitmap(adjustedBitMap)
        }

        // View changes must run on the main thread because this listener runs on the background
        // thread; the preview is hidden and the save buttons replace the shutter buttons.
        runOnUiThread {
            camera_preview.setImageBitmap(adjustedBitMap)
            previewView.visibility = View.INVISIBLE
            camera_preview.visibility = View.VISIBLE
            findViewById<GridLayout>(R.id.gv_camera_item).visibility = View.INVISIBLE
            findViewById<GridLayout>(R.id.gv_save_item).visibility = View.VISIBLE
        }

        // Releases the single reader slot; without this the next capture could not deliver an
        // image.
        image.close()
    }

    /**
     * Order matters: the background thread exists before any camera callback, screen width before
     * initView sizes the views, views before setListener, and tabs are set last through
     * getTotalLoginDays.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        hideScreenBar()
        // READ_EXTERNAL_STORAGE：アルバムから写真を取得
        val permissionWriteCheck = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val permissionReadCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)

        // From SDK 33 album reading is checked with READ_MEDIA_IMAGES; below that the
        // READ_EXTERNAL_STORAGE result is reused.
        val permissionReadImages = if (Build.VERSION.SDK_INT > 32) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            permissionReadCheck
        }

        GA.event("camera_open")

        // Requests storage permissions when either the write or the image-read check fails.
        if (permissionWriteCheck != PackageManager.PERMISSION_GRANTED || permissionReadImages != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission()
        }

        startBackgroundThread()

        initScreenSize()

        //ビューを初期化
        initView()

        //ボタン設置
        setListener()

        // ログイン日数を取得する
        getTotalLoginDays()

    }

    /**
     * Restarts the thread that onPause stopped; if the surface already exists no availability
     * callback will fire, so the camera is opened directly.
     */
    override fun onResume() {
        super.onResume()
        startBackgroundThread()

        if (previewView.isAvailable) {
            //カメラ起動
            setupCamera(previewView.width, previewView.height)
            openCamera()
        } else {
            previewView.surfaceTextureListener = surfaceTextureListener
        }
    }


    /**
     * Tears down in dependency order: the session, then the device, then the reader, then the
     * thread their callbacks ran on.
     */
    override fun onPause() {
        super.onPause()
        //カメラ閉じる
        closeCamera()
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        stopBackgroundThread()
    }

    /**
     * quitSafely lets queued messages finish; nulling both fields lets startBackgroundThread
     * create a fresh thread on the next resume.
     */
    private fun stopBackgroundThread() {
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
    }

    /**
     * The reader is sized to captureSize, so setupCamera must set that first; startPreview adds
     * this reader's surface to the session.
     */
    private fun setupImageReader() {
        imageReader = ImageReader.newInstance(
            captureSize!!.width,
            captureSize!!.height,
            ImageFormat.JPEG,
            1
        )
        imageReader?.setOnImageAvailableListener(onImageAvailableListener, backgroundHandler)
    }


    /**
     * Album images pass through two results: the picker result starts the cropper, and the cropper
     * result shows the cropped image in place of the camera preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 相册
        if (requestCode == PICK_IMAGE_REQUESTCODE && resultCode == RESULT_OK) {
            if (data != null) {
                val uri = data.data
                // Starts the cropper with a fixed aspect ratio, no rotation or flipping, and
                // visible guidelines; its result returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(uri).setCropMenuCropButtonTitle("切り取り").setFixAspectRatio(true).setAllowRotation(false).setAllowFlipping(false).setGuidelinesThickness(6f).setBorderLineColor(Color.parseColor("#42A2FF"))
                    .setGuidelinesColor(Color.parseColor("#42A2FF")).setGuidelines(CropImageView.Guidelines.ON).start(this)
            }
        }

        // The cropped image is shown in camera_preview, the same view a captured still uses, so
        // saving composes it the same way.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            val result = CropImage.getActivityResult(data)

            when (resultCode) {
                RESULT_OK -> {
                    val resultUri: Uri? = result.uri
                    camera_preview.setImageURI(resultUri)

                    //カメラ部分を操作不可にする
                    camera_preview.visibility = View.VISIBLE
                    findViewById<TextureView>(R.id.surfaceView).visibility = View.INVISIBLE
                    findViewById<GridLayout>(R.id.gv_camera_item).visibility = View.INVISIBLE
                    findViewById<GridLayout>(R.id.gv_save_item).visibility = View.VISIBLE
                    // Closes only the capture session, which stops preview frames while the
                    // cropped image is shown; the device itself stays open.
                    closeCamera()

                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> Log.e("Camera", "CROP_IMAGE Exception: ${result.error}")
            }

        }

    }

    /*
        Event Listener
    */
    private fun setListener() {

        // Moves the tab selection when the pager is swiped.
        vp_content.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tl_table))

        // Shutter: stops the repeating preview request and then starts the focus-then-capture
        // chain; any of the listed exceptions is only logged.
        btn_camera.setOnClickListener { view ->
            try {
                captureSession?.stopRepeating()
                takePicture()
            } catch (e: CameraAccessException) {
                Log.e("Camera", "CameraAccessException_Error: $e")
            } catch (e: FileNotFoundException) {
                Log.e("Camera", "FileNotFoundException_Error: $e")
            } catch (e: IOException) {
                Log.e("Camera", "IOException_Error: $e")
            }
        }

        // 切换钮
        btn_switch.setOnClickListener { view ->

            // We have to close the current Camera before opening a new one
            closeCamera();
            // The old session, device and reader are all released before switching, because the
            // new id gets its own size, reader and session in reopenCamera.
            if (cameraDevice != null) {
                cameraDevice!!.close();
                cameraDevice = null;
            }
            imageReader?.close();

            val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val characteristics: CameraCharacteristics = manager.getCameraCharacteristics(cameraId!!)
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

            // Picks the opposite lens from the current one: a back-facing current camera ("0")
            // gives CAMERA_FRONT ("1"), and anything not front-facing also gives CAMERA_FRONT.
            cameraId = if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT) {
                CAMERA_BACK
            } else {
                CAMERA_FRONT
            }

            // Rebuilds sizes and the image reader for the new id and opens it, or waits for the
            // surface listener if the surface is gone.
            reopenCamera()

        }

        // ホームボタン
        findViewById<FrameLayout>(R.id.btn_home).setOnClickListener { finish() }

        // 帰るボタン
        btn_return.setOnClickListener { view ->
            // ダイアログ作成
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("画像を保存せずに、カメラに戻りますか？")
                .setNegativeButton("カメラに戻る") { _, _ ->
                    cameraReturn()
                }
                .setPositiveButton("編集を続ける") { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                }
            // The negative button discards the shot and returns to the live camera through
            // cameraReturn; the positive button only closes the dialog.
            builder.show()
        }

        // アルバムボタン
        btn_album.setOnClickListener(View.OnClickListener { v: View? ->
            // READ_EXTERNAL_STORAGE：アルバムから写真を取得
            // 処理には権限許可が必要
            val readPermission = if (Build.VERSION.SDK_INT > 32) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
            // If the read permission for this SDK level is missing, it is requested and the picker
            // is not opened on this tap.
            val permission = ActivityCompat.checkSelfPermission(applicationContext, readPermission)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 未許可の場合は許可を求める
                ActivityCompat.requestPermissions(this, arrayOf(readPermission), PERMISION_READ_STORAGE)
                return@OnClickListener
            }

            // imageのTypeのみファイル選択ダイアログを表示
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            // Opens the document picker limited to image types; the result returns to
            // onActivityResult under PICK_IMAGE_REQUESTCODE.
            startActivityForResult(intent, PICK_IMAGE_REQUESTCODE)
        })

        // カメラ 保存ボタン
        btn_camera_image_save.setOnClickListener(View.OnClickListener { view: View? ->
            // API Level が30未満の場合は許可をする
            if ((Build.VERSION.SDK_INT < 30)) {
                //WRITE_EXTERNAL_STORAGE：写真を保存する
                //権限の確認
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 未許可の場合は許可を求める
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISION_WRITE_STORAGE)
                    return@OnClickListener
                }
            }


            // Before SDK 30 saving needs WRITE_EXTERNAL_STORAGE; when it is missing the permission
            // is requested and nothing is saved on this tap.
            val layoutStampContainerView = findViewById<RelativeLayout>(R.id.stamp_container_view)

            val layoutStampContainerViewCount = layoutStampContainerView.childCount

            // スタンプを非アクティブにする
            for (i in 0 until layoutStampContainerViewCount) {
                //スタンプの枚数ループ
                val stampRLayout = layoutStampContainerView.getChildAt(i) as RelativeLayout
                // Each child of the stamp container is expected to be a RelativeLayout whose first
                // child is a StampTouchView; a different layout would fail this cast.
                val stampView = stampRLayout.getChildAt(0) as StampTouchView
                // Editing is switched off on every stamp before the layout is drawn into the
                // bitmap below, and one stamp event is sent per stamp.
                stampView.setEditable(false)

                //スタンプの保存GA
                val stampFileName: String? = stampView.getImageFileName()
                sendStampSaveGA(stampFileName)
            }

            //フレームの保存GA
            tabFrame.selectedFrameFileName
            val selectedFrameName = tabFrame.selectedFrameFileName
            // A null selectedFrameFileName sends no frame event.
            if (selectedFrameName != null) sendFrameSaveGA(selectedFrameName)

            // 保存する画面を作る
            val layout = findViewById<FrameLayout>(R.id.camera_view)
            val width = layout.width
            val height = layout.height
            // Re-measures and lays out camera_view at its current size so that draw() renders the
            // preview image, frames and stamps into a bitmap of the same pixel size.
            layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            layout.layout(layout.x.toInt(), layout.y.toInt(), width, layout.y.toInt() + height)
            // ARGB_8888 keeps full colour and alpha for the composite.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // bitmap があったら DrawingCacheを使わずに実装
            layout.draw(canvas)

            // pfo バージョンか普通のバージョンか判断する
            val intent = intent
            val openType = intent.getStringExtra("open_camera")

            // In "pfo" mode the composite is kept in the static field and the activity finishes
            // with RESULT_OK instead of writing to the album.
            if (openType == "pfo") {
                pfoBitmap = bitmap
                setResult(RESULT_OK)
                finish()
                return@OnClickListener
            }

            // 保存先のパス
            @Suppress("DEPRECATION")
            Environment.getExternalStorageDirectory()

            // ファイル名
            val mFileName = "manabi_" + SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis()) + ".jpg"

            // The name is "manabi_" plus the timestamp from year down to milliseconds (17 digits)
            // plus ".jpg", so two saves in the same second still get different names.
            addBitmapToAlbum(bitmap,mFileName,"image/jpeg",Bitmap.CompressFormat.JPEG)

        })

        // スタンプ消去ボタン
        findViewById<ImageView>(R.id.btn_del_stamps).setOnClickListener { view: View? ->
            findViewById<RelativeLayout>(R.id.stamp_container_view).removeAllViews()
            // Clears both overlay containers, removing every stamp and frame view.
            findViewById<RelativeLayout>(R.id.frame_container_view).removeAllViews()
        }
        // ”？”ボタン
        findViewById<ImageView>(R.id.btn_help).setOnClickListener { view: View? -> showHelpDialog() }
    }

    /*
        カメラ撮影画像を、端末のアルバムへ保存する場所を指定する
     */
    private fun addBitmapToAlbum(bitmap: Bitmap, displayName: String, mimeType: String, compressFormat: Bitmap.CompressFormat) {
        // Describes the new album entry: from SDK 29 it goes under the DCIM relative path, and
        // below 29 it is given an absolute file path under external storage's DCIM folder.
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        } else {
            @Suppress("DEPRECATION")
            values.put(MediaStore.Images.Media.DATA, "${Environment.getExternalStorageDirectory().path}/${Environment.DIRECTORY_DCIM}/${displayName}")
        }

        // If the insert returns null, nothing is written and no dialog is shown.
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.also { uri ->
            var steam: OutputStream? = null
            try {
                steam = contentResolver.openOutputStream(uri)
                if (steam != null) {
                    // Writes at quality 100; the completion dialog appears only after a stream
                    // opened and the write finished.
                    bitmap.compress(compressFormat,100,steam)
                    steam.flush()
                    steam.close()

                    // 保存完了のダイアログを出す
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                        .setTitle("保存完了")
                        .setMessage("画像を保存しました")
                        .setPositiveButton("OK") {
                                // Confirming the dialog sends the user back to the live camera and
                                // clears the overlays.
                                _: DialogInterface, _: Int -> cameraReturn()
                        }
                    builder.show()
                }
            } catch (e1: FileNotFoundException) {
                Log.e("Camera", "FileNotFoundException: $e1")
            } finally {
                if (steam != null) {
                    try {
                        steam.flush()
                        steam.close()
                    } catch (e2: IOException) {
                        Log.e("Camera", "IOException: $e2")
                    }
                }
            }

        }

    }

    // スタンプとコマのタブを設定する
    private fun setTab() {
        // Tab index 0 is the frame fragment and index 1 the stamp fragment; the drawable choices
        // below depend on that order.
        tabStamp = StampFragment()
        tabFrame = FrameFragment()

        val tabList = listOf(
            tabFrame,
            tabStamp
        )


        vp_content.adapter = FragmentPagesAdapter(tabList, supportFragmentManager)
        tl_table.setupWithViewPager(vp_content)

        // Gives both tabs the custom tab_item view and marks index 0 as selected, matching the
        // pager's first page.
        for (i in 0 until 2) {
            val tab = tl_table.getTabAt(i)
            tab?.setCustomView(R.layout.tab_item)
            // The custom view was set on the line above, so this non-null assertion holds for both
            // tabs that setupWithViewPager created.
            val view = tab?.customView!!
            val imgView = view.findViewById<ImageView>(R.id.tab_image)

            if (i == 0) {
                //スタンプとコマの初期タブの色を設定する
                imgView.setBackgroundResource(R.drawable.camera_btn_frame_select2x)
                view.isSelected = true
            } else {
                //スタンプとコマのタブの色を設定する
                imgView.setBackgroundResource(R.drawable.camera_btn_stamp2x)
                view.isSelected = false
            }
        }


        // Swaps each tab's background between selected and unselected drawables by position;
        // reselecting reapplies the selected drawable.
        tl_table.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                val customview = tab.customView!!
                val imageView = customview.findViewById<ImageView>(R.id.tab_image)

                if (tab.position == 0) {
                    imageView.setBackgroundResource(R.drawable.camera_btn_frame_select2x)
                    customview.isSelected = true

                } else {

                    imageView.setBackgroundResource(R.drawable.camera_btn_stamp_select2x)
                    customview.isSelected = true

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

                val customview = tab.customView!!
                val imageView = customview.findViewById<ImageView>(R.id.tab_image)

                if (tab.position == 0) {
                    imageView.setBackgroundResource(R.drawable.camera_btn_frame2x)
                    customview.isSelected = false
                } else {
                    imageView.setBackgroundResource(R.drawable.camera_btn_stamp2x)
                    customview.isSelected = false
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

                val customview = tab.customView!!
                val imageView = customview.findViewById<ImageView>(R.id.tab_image)

                if (tab.position == 0) {
                    imageView.setBackgroundResource(R.drawable.camera_btn_frame_select2x)
                    customview.isSelected = true
                } else {

                    imageView.setBackgroundResource(R.drawable.camera_btn_stamp_select2x)
                    customview.isSelected = true

                }
            }
        })
    }

    private fun showHelpDialog() {
        HelpDialog.Builder(this)
            .setCloseButtonListener { dialog, _ -> dialog?.dismiss() }
            .create()
            .show()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // When the window regains focus, the immersive full-screen flags are set again, since the
        // system can clear them.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            val decorView = window.decorView
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions
        }
    }

    // ナビゲーションバーを消す
    private fun hideScreenBar() {
        // Stores the real SDK level, then sets the decor flags and adds a listener that sets them
        // again whenever the full-screen flag is cleared.
        currentApiVersion = Build.VERSION.SDK_INT
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = 5894
            val decorView = window.decorView
            decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.systemUiVisibility = 5894
                } else {
                    Log.d("camera", "The system bars are NOT visible");
                }
            }
        }
    }

    /**
     * スクリーンのサイズを設定する
     */
    private fun initScreenSize() {
        val wm = windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Keeps only the display width in pixels; every camera view is made square with this size.
        screenWidth = size.x
    }

    /**
     * ビューを初期化
     */
    private fun initView() {
        previewView = findViewById(R.id.surfaceView)
        // Set here so the first availability of the surface opens the camera even before onResume
        // checks isAvailable.
        previewView.surfaceTextureListener = surfaceTextureListener

        camera_preview = findViewById(R.id.camera_preview)

        // 機能ボタン
        btn_camera = findViewById<ImageButton>(R.id.btn_camera)
        btn_return = findViewById<ImageButton>(R.id.btn_camera_return);
        btn_switch = findViewById<ImageButton>(R.id.btn_switch)
        btn_album = findViewById<ImageButton>(R.id.btn_album)

        // 保存機能ボタン
        btn_camera_image_save = findViewById<ImageButton>(R.id.btn_camera_image_save);

        // スタンプとコマのタブ
        vp_content = findViewById(R.id.vp_content)
        tl_table = findViewById(R.id.tl_table)

        // The preview texture, still image view, stamp container and frame container all become
        // screenWidth by screenWidth, so overlays line up with the picture when camera_view is
        // drawn.
        findViewById<RelativeLayout>(R.id.frame_container_view).layoutParams = FrameLayout.LayoutParams(screenWidth, screenWidth)

        camera_preview.layoutParams = FrameLayout.LayoutParams(screenWidth, screenWidth)

        previewView.layoutParams = FrameLayout.LayoutParams(screenWidth, screenWidth)

        findViewById<RelativeLayout>(R.id.stamp_container_view).layoutParams = FrameLayout.LayoutParams(screenWidth, screenWidth)

        findViewById<RelativeLayout>(R.id.frame_container_view).layoutParams = FrameLayout.LayoutParams(screenWidth, screenWidth)
    }

    private fun startBackgroundThread() {
        // Returns early when a thread already exists, so the call from both onCreate and onResume
        // starts only one thread.
        if (backgroundThread != null) return
        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread!!.start()
        backgroundHandler = backgroundThread?.looper?.let { Handler(it) }
    }

    // カメラ撮影取消
    private fun cameraReturn() {
        //カメラを起動する
        camera_preview.visibility = View.INVISIBLE
        // Reverses the view swap made after a capture or crop: the live preview and shutter
        // buttons come back and the save buttons hide.
        findViewById<TextureView>(R.id.surfaceView).visibility = View.VISIBLE
        //カメラボタンを表示する
        findViewById<GridLayout>(R.id.gv_camera_item).visibility = View.VISIBLE
        findViewById<GridLayout>(R.id.gv_save_item).visibility = View.INVISIBLE

        // Stamps and frames from the previous shot are removed before the next one.
        findViewById<RelativeLayout>(R.id.stamp_container_view).removeAllViews()

        findViewById<RelativeLayout>(R.id.frame_container_view).removeAllViews()

        if (cameraDevice != null) {
            // With the device still open the saved preview request is replayed on the session;
            // with no device the camera is set up and opened again.
            captureSession?.setRepeatingRequest(captureRequest!!, null, backgroundHandler)
        } else {
            reopenCamera()
        }
    }

    /**
     * カメラをオープン
     */
    private fun openCamera() {

        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission()
            } else {
                // Opening is asynchronous: stateCallback receives the device on
                // backgroundHandler's thread; without camera permission the call is skipped and
                // the permission is requested instead.
                manager.openCamera(cameraId, stateCallback, backgroundHandler)
            }

        } catch (e: Exception) {
            Log.e("Camera", "Exception: $e")
        }

    }

    /**
     * カメラを初期化
     *
     * @param width  幅
     * @param height 高さ
     */
    private fun setupCamera(width: Int, height: Int) {
        // Chooses one size from the SurfaceTexture output sizes for both preview and capture, then
        // builds the JPEG reader at that size; it reads SCALER_STREAM_CONFIGURATION_MAP for the
        // current cameraId.
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager

        val characteristics = manager.getCameraCharacteristics(cameraId!!)
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)

        captureSize = null
        captureSize = getOptimalSize(
            map!!.getOutputSizes(SurfaceTexture::class.java),
            width, height
        )
        previewSize = captureSize
        setupImageReader()

    }

    /**
     * 幅や高さが最適の比率な値を取得する
     *
     * @param sizeMap サイズの一覧
     * @param width   幅
     * @param height  高さ
     * @return サイズ
     */
    private fun getOptimalSize(sizeMap: Array<Size>, width: Int, height: Int): Size {

        // Keeps only sizes strictly larger than the view on both axes, comparing the camera's long
        // side with the view's long side; for a 1080x1080 view, 1920x1440 passes while 1920x1080
        // and 1280x960 do not.
        val sizeList = ArrayList<Size>()
        for (option in sizeMap) {
            if (width > height) {
                if (option.width > width && option.height > height) {
                    sizeList.add(option)
                }
            } else {
                if (option.width > height && option.height > width) {
                    sizeList.add(option)
                }
            }
        }
        return when {
            sizeList.size > 0 -> {
                // Among the sizes that pass, takes the minimum under CompareSizesByArea; when none
                // pass, the first listed size is used.
                Collections.min(sizeList, CompareSizesByArea())
            }
            else -> sizeMap[0]
        }

    }

    private fun reopenCamera() {

        // Same branching as onResume: open now if the surface exists, else let the surface
        // listener open the camera later.
        if (previewView.isAvailable) {

            val width = previewView.width
            val height = previewView.height
            setupCamera(width, height)
            openCamera()

        } else {
            previewView.surfaceTextureListener = surfaceTextureListener
        }

    }


    private fun closeCamera() {

        try {

            // Only the session is closed here; callers close the device and reader themselves
            // where needed.
            if (captureSession != null) {
                captureSession!!.close()
                captureSession = null
            }

        } catch (e: InterruptedException) {
            Log.e("Camera", "InterruptedException: $e")
        }

    }

    private fun requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // After an earlier denial a rationale dialog is shown first; cancelling it finishes
            // the activity.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                //権限拒否で落とされた時の処理
                AlertDialog.Builder(this)
                    .setTitle("確認")
                    .setMessage("カメラ機能をONにすることで「マナビカメラ」「教材URL読み取り機能」等が利用可能になります。")
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISION_CAMERA)
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        finish()
                    }
                    .show()

            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISION_CAMERA)
            }
        }
    }

    private fun startPreview() {

        // The transform is set before the buffer size, and configureTransform reads previewSize,
        // so both depend on setupCamera having run.
        configureTransform()

        val surfaceTexture = previewView.surfaceTexture
        // The texture buffer matches the chosen preview size so the camera frames are not rescaled
        // by the buffer itself.
        surfaceTexture?.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)
        val previewSurface = Surface(surfaceTexture)

        try {

            // The device can be closed between onOpened and this point; without it no request can
            // be built.
            if (cameraDevice == null) {
                return
            }

            captureRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            captureRequestBuilder!!.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF)
            captureRequestBuilder!!.addTarget(previewSurface)

            // The reader surface is included in the session so the still capture can target it
            // later without reconfiguring; the preview request targets only the preview surface.
            cameraDevice?.createCaptureSession(
                listOf(previewSurface, imageReader?.surface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        try {
                            // captureRequest and captureSession are stored here, and the shutter,
                            // cameraReturn and unlockFocus all read them.
                            captureRequest = captureRequestBuilder!!.build()
                            captureSession = session
                            captureSession!!.setRepeatingRequest(
                                captureRequest!!,
                                null,
                                backgroundHandler
                            )
                        } catch (e: CameraAccessException) {
                            Log.e("Camera", "CameraAccessException: $e")
                        }
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {}
                },
                backgroundHandler
            )

        } catch (e: CameraAccessException) {
            Log.e("Camera", "CameraAccessException: $e")
        }

    }

    /**
     * 写真を撮る
     */
    private fun takePicture() {
        // The shutter path always starts with an autofocus trigger; the still capture follows in
        // captureCallback.
        lockFocus()
    }

    /**
     * フォーカスを合わせる
     */
    private fun lockFocus() {
        try {
            // Sends one request with the AF trigger set to start; its completion calls capture
            // through captureCallback.
            captureRequestBuilder?.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_START
            )
            captureSession?.capture(
                captureRequestBuilder!!.build(),
                captureCallback,
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            Log.e("Camera", "CameraAccessException: $e")
        }

    }

    private fun capture() {
        try {

            // The still request targets only the reader surface, so the frame goes to
            // onImageAvailableListener and not to the preview.
            val builder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            builder.addTarget(imageReader!!.surface)

            // This local callback shadows the field of the same name; after the still completes it
            // releases focus and restarts the preview.
            val captureCallback = object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    unlockFocus()
                }
            }

            captureSession?.stopRepeating()
            // With a null handler the callback is delivered on the calling thread's looper, which
            // here is the background thread running captureCallback.
            captureSession?.capture(builder.build(), captureCallback, null)

        } catch (e: CameraAccessException) {
            Log.e("Camera", "CameraAccessException: $e")
        }
    }

    /**
     * フォーカスを解除する
     */
    private fun unlockFocus() {
        try {
            // Cancels the AF trigger in one request, then replays the stored preview request so
            // the repeating preview runs again.
            captureRequestBuilder?.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
            )
            captureSession?.capture(
                captureRequestBuilder!!.build(),
                null,
                backgroundHandler
            )
            captureSession?.setRepeatingRequest(
                captureRequest!!,
                null,
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            Log.e("Camera", "CameraAccessException: $e")
        }
    }

    /**
     * 書き込みの権限リクエスト
     */
    private fun requestStoragePermission() {
        // 権限が必用なシーンで使用
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //ダイアログを表示してリクエストする
            AlertDialog.Builder(this)
                .setMessage("Storage Write Permission Check")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PERMISION_WRITE_STORAGE)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                }
                .show()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISION_WRITE_STORAGE
            )
        }



        // 権限が必用なシーンで使用
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //ダイアログを表示してリクエストする
            AlertDialog.Builder(this)
                .setMessage("Storage Read Permission Check")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISION_READ_STORAGE)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                }
                .show()
        }
        else {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISION_READ_STORAGE
            )
        }

        // 権限が必用なシーンで使用
        if (Build.VERSION.SDK_INT > 32) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                //ダイアログを表示してリクエストする
                AlertDialog.Builder(this)
                    .setMessage("Storage Read Permission Check")
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                            PERMISION_READ_STORAGE)
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                    }
                    .show()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                    PERMISION_READ_STORAGE
                )
            }

        }


    }

    private fun configureTransform() {
        // Maps the view rectangle onto a buffer rectangle with width and height swapped, centred
        // on the view, then scales by the larger ratio so the preview fills the square.
        val screenSize = RectF(previewView.left.toFloat(), previewView.top.toFloat(), previewView.width.toFloat(), previewView.height.toFloat())
        val matrix = Matrix()
        val bufferSize = RectF(0f, 0f, previewSize!!.height.toFloat(), previewSize!!.width.toFloat())

        val centerX = screenSize.centerX()
        val centerY = screenSize.centerY()

        bufferSize.offset(centerX - bufferSize.centerX(), centerY - bufferSize.centerY())

        // For a 1080x1080 view and a 1920x1440 preview: scaleX = 1080 / 1440 = 0.75, scaleY = 1080
        // / 1920 = 0.5625, so scale = 0.75.
        val scaleX: Float = previewView.height / previewSize!!.height.toFloat()
        val scaleY: Float = previewView.width / previewSize!!.width.toFloat()

        val scale = maxOf(scaleX, scaleY)

        matrix.setRectToRect(screenSize, bufferSize, Matrix.ScaleToFit.FILL)
        matrix.postScale(scale, scale, centerX, centerY)

        try {
            // setTransform must run on the UI thread, but this method is reached from
            // stateCallback on the background thread, so the matrix is posted to the main looper.
            mainHandler = Handler(Looper.getMainLooper())
            mainHandler?.post {
                //UIスレッドで処理
                previewView.setTransform(matrix)

            }

        } catch (e: CameraAccessException) {
            Log.e("Camera", "CameraAccessException: $e")
        }
    }

    // 写真の向きを調整する
    private fun adjustPhotoRotation(bm: Bitmap, orientationDegree: Int): Bitmap {
        // If the rotated copy cannot be allocated, the unrotated bitmap is returned.
        var ret = bm
        val matrix = Matrix()
        // Rotates about the bitmap centre; createBitmap with the matrix sizes the result to the
        // rotated bounds, so a 90-degree turn of 4000x3000 gives 3000x4000.
        matrix.setRotate(orientationDegree.toFloat(), bm.width.toFloat() / 2, bm.height.toFloat() / 2)

        try {
            ret = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
        } catch (e: OutOfMemoryError) {
            Log.e("Camera", "OutOfMemoryError: $e")
        }

        return ret
    }

    private fun overturnFrontCameraBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        // Scaling x by -1 and shifting right by the width maps each x to width - x, mirroring the
        // image horizontally within its own bounds.
        matrix.setScale(-1f, 1f)
        matrix.postTranslate(bitmap.width.toFloat(), 0f)
        val newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val canvas = Canvas(newBitmap)
        canvas.drawBitmap(bitmap, matrix, null)
        return newBitmap
    }


    // ログイン日数に応じてプッシュダイアログを表示し、なければタブを設定する
    private fun handlePushDialog() {
        // Collects every milestone (3, 5, 10, 20, 30) that the login-day count has reached and
        // that is not yet stored as shown; the first missing one is shown, and the tabs are set
        // only when none remain.
        val totalLoginDays = appContext().cameraTotalLoginDays
        val cameraPushDayList = appStorage().getCameraPushDayList()
        var deferredPushDialogDayList = ArrayList<String>()

        // Fewer than 3 days matches no branch, so the list stays empty and the tabs are set at
        // once.
        if (totalLoginDays in 3..4) {
            if (!cameraPushDayList.contains("3")) {
                deferredPushDialogDayList.add("3")
            }
        } else if (totalLoginDays in 5..9) {
            if (!cameraPushDayList.contains("3")) {
                deferredPushDialogDayList.add("3")
            }
            if (!cameraPushDayList.contains("5")) {
                deferredPushDialogDayList.add("5")
            }
        } else if (totalLoginDays in 10..19) {
            if (!cameraPushDayList.contains("3")) {
                deferredPushDialogDayList.add("3")
            }
            if (!cameraPushDayList.contains("5")) {
                deferredPushDialogDayList.add("5")
            }
            if (!cameraPushDayList.contains("10")) {
                deferredPushDialogDayList.add("10")
            }
        } else if (totalLoginDays in 20..29) {
            if (!cameraPushDayList.contains("3")) {
                deferredPushDialogDayList.add("3")
            }
            if (!cameraPushDayList.contains("5")) {
                deferredPushDialogDayList.add("5")
            }
            if (!cameraPushDayList.contains("10")) {
                deferredPushDialogDayList.add("10")
            }
            if (!cameraPushDayList.contains("20")) {
                deferredPushDialogDayList.add("20")
            }
        } else if (totalLoginDays >= 30) {
            if (!cameraPushDayList.contains("3")) {
                deferredPushDialogDayList.add("3")
            }
            if (!cameraPushDayList.contains("5")) {
                deferredPushDialogDayList.add("5")
            }
            if (!cameraPushDayList.contains("10")) {
                deferredPushDialogDayList.add("10")
            }
            if (!cameraPushDayList.contains("20")) {
                deferredPushDialogDayList.add("20")
            }
            if (!cameraPushDayList.contains("30")) {
                deferredPushDialogDayList.add("30")
            }
        }

        if (deferredPushDialogDayList.isNotEmpty()) {
            // Milestones are added in ascending order, so the lowest one not yet shown comes
            // first; with 12 days and "3" stored, the list is ["5", "10"] and day 5 is shown.
            val day = deferredPushDialogDayList[0]
            showPushDialog(day)
        } else {
            setTab()
        }
    }

    // プッシュ表示ダイヤログ
    private fun showPushDialog(day: String) {
        val dialog = CameraPushDialog.Builder(this, Integer.parseInt(day))
            .setCloseButtonListener { dialog, _ -> dialog?.dismiss() }
            .create()
        // On dismiss the day is appended to the stored list and the check runs again, so
        // milestones are shown one at a time; in the example above day 10 follows and then setTab.
        dialog.setOnDismissListener {
            val cameraPushDayList = ArrayList<String>()
            cameraPushDayList.addAll(appStorage().getCameraPushDayList())
            cameraPushDayList.add(day)
            appStorage().setCameraPushDayList(cameraPushDayList)

            // 次のRecomendに表示する
            handlePushDialog()
        }
        dialog.show()
    }

    // 日数取得
    private fun getTotalLoginDays() {
        if (Common.isLogin()) {
            // A count of 0 means the days have not been fetched, so a progress overlay is shown
            // and a task is started whose outcome arrives in the success or failure method below;
            // logged-out users go straight to the tabs.
            if (appContext().cameraTotalLoginDays == 0) {
                findViewById<FrameLayout>(R.id.fl_camera_progress_bar).visibility = View.VISIBLE
                TaskGetCameraTotalLoginDays(this).execute()
            } else {
                handlePushDialog()
            }
        } else {
            setTab()
        }
    }

    // ログイン日数成功
    fun getCameraTotalLoginDaysSuccess(result: Totalloginday) {
        // Caches the count in the app context so a later open of this screen skips the fetch, then
        // runs the milestone dialogs and hides the progress overlay.
        appContext().cameraTotalLoginDays = result.loginCount!!

        handlePushDialog()
        findViewById<FrameLayout>(R.id.fl_camera_progress_bar).visibility = View.GONE

    }

    // ログイン日数失敗
    fun getCameraTotalLoginDaysFailed() {
        // A failed fetch shows the network error dialog, whose only button closes this screen.
        netError()
    }

    // ネットエラーダイヤログ
    private fun netError() {

        // Runs on the UI thread because it may be called from a background task; the dialog cannot
        // be cancelled, and if the activity is already finishing, finish is called instead of
        // showing it.
        runOnUiThread {

            val netErrorDialogBuilder = AlertDialog.Builder(this)
                .setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK") { _: DialogInterface, _: Int -> finish() }
            if (!isFinishing) {
                netErrorDialogBuilder.create().show()
            } else {
                finish()
            }
        }
    }

    // スタンプ保存GAイベント送信
    private fun sendStampSaveGA(stampFileName: String?) {
        //jpgの保存記録
        if (!stampFileName.isNullOrBlank()) {
            // Strips ".png" from the stamp file name; "star.png" would send topic_app "stamp +
            // star", and blank names send nothing.
            val stampTopicApp = stampFileName.replace(".png", "")
            if (!stampTopicApp.isNullOrBlank()) GA.event("camera_stamp_saved", mapOf("topic_app" to "stamp + $stampTopicApp"))
        }
    }

    // フレーム保存GAイベント送信
    private fun sendFrameSaveGA(frameFileName: String) {
        //jpgの保存記録
        val frameTopicApp = frameFileName.replace("_large.png", "")
            if (!frameTopicApp.isNullOrBlank()) GA.event("camera_frame_saved", mapOf("topic_app" to "frame + $frameTopicApp"))
    }

}
