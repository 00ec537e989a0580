/*
 * Base class for record fragments. It manages a row of image slots that the user fills from the
 * document picker, the system camera or the in-app camera, and keeps the filled images packed
 * toward the front. On save, the images are uploaded one at a time through chained callbacks; the
 * collected URLs then become an upsert request, which a subclass completes in upsertData before it
 * is sent. When editing, existing attachments are downloaded with cookie headers, and the record
 * can be deleted. setupUI must run on the created view before any image method, because it fills
 * the parallel slot lists. A draft is saved on pause only for a new record that has not been
 * saved.
 */
package jp.co.norvivel.manabi.portfolio

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.camera.CameraActivity
import jp.co.norvivel.manabi.portfolio.model.PfoAttachedFile
import jp.co.norvivel.manabi.portfolio.model.PfoRecordUpsert
import jp.co.norvivel.manabi.portfolio.model.PfoStdtReg
import jp.co.norvivel.manabi.resize
import jp.co.norvivel.manabi.resizeBitmap

/**
 * Request codes for startActivityForResult; the PICK_* codes are matched in onActivityResult.
 */
val PICK_IMAGE = 1
val PICK_CAMERA = 2
val PICK_MANABI_CAMERA = 3
val RequestSearchSchool = 4

open class PfoRecordBaseFragment : Fragment() {
    /**
     * slots, imagePick, imageRemove and imagePh are parallel lists: index i in each one refers to
     * the same slot view.
     */
    var slots: MutableList<View> = mutableListOf()
    var imagePick: MutableList<ImageView> = mutableListOf()
    var imageRemove: MutableList<ImageView> = mutableListOf()
    var imagePh: MutableList<ImageView> = mutableListOf()
    /**
     * The slot that the next pick result is written into; it is set from the tag of the tapped
     * pick button.
     */
    var pickingIndex: Int = 0
    /**
     * Upload queue, consumed from the front by uploadOneImage.
     */
    var imagesToUpload: MutableList<Bitmap> = mutableListOf()
    /**
     * URLs in upload order; in sendData they become fileNo 1, 2, … .
     */
    var savedImageURLs: MutableList<String> = mutableListOf()
    var waiting: AlertDialog? = null
    var onReadyCallback: ((PfoRecordBaseFragment) -> Unit)? = null
    var tabTitle: String = ""
    var editingItem: PfoStdtReg? = null
    /**
     * Set after a successful upsert, so the pause caused by finish() does not save a draft.
     */
    var success: Boolean = false

    /**
     * Each child of image_slots must contain image_pick, image_remove and image_ph. Each button's
     * index is stored in its tag for the listeners, and updateImages then shows the first empty
     * slot.
     */
    open fun setupUI() {
        val container = requireView().findViewById<LinearLayout>(R.id.image_slots)
        container.children.iterator().forEach {
            it.setClipToOutline(true)
            slots.add(it)
            imagePick.add(it.findViewById(R.id.image_pick))
            imageRemove.add(it.findViewById(R.id.image_remove))
            imagePh.add(it.findViewById(R.id.image_ph))
        }
        for ((i, image) in imagePick.withIndex()) {
            image.tag = i
            image.setOnClickListener(pickImageListenser)
        }
        for ((i, image) in imageRemove.withIndex()) {
            image.tag = i
            image.setOnClickListener(removeImageListenser)
        }
        updateImages()
    }

    fun pickImage() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("image/*")
        startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE)
    }

    fun pickCamera() {
        checkPermissionForCamera()
    }

    /**
     * Both storage and camera permissions are required. If either is missing, both are requested
     * and the result continues in onRequestPermissionsResult.
     */
    fun checkPermissionForCamera() {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            openCamera()
        }
        else {
            requestPermissions(arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ), requestWritePermission)
        }
    }

    fun openCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can handle the capture intent, nothing happens.
        cameraIntent.resolveActivity(requireContext().packageManager)?.let {
            val externalDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // The same temp path is read and then deleted in onActivityResult for PICK_CAMERA.
            val tempPhoto = File(externalDir, "tmp.jpg")
            val photoUri = FileProvider.getUriForFile(requireContext(), resources.getString(R.string.file_provider_name), tempPhoto)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(cameraIntent, PICK_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode) {
            requestWritePermission   -> {
                // Open the camera only when no permission was denied
                grantResults.find {it != PackageManager.PERMISSION_GRANTED}?.let {
                }
                    ?: openCamera()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun pickManabiCamera() {
        val intent = Intent(requireContext(), CameraActivity::class.java)
        intent.putExtra("open_camera", "pfo")
        startActivityForResult(intent, PICK_MANABI_CAMERA)
    }

    /**
     * The dialog item index selects the source: 0 is the document picker, 1 the system camera, 2
     * the in-app camera.
     */
    var pickImageListenser: View.OnClickListener = View.OnClickListener { view ->
        pickingIndex = view.tag as Int
        val items = arrayOf<CharSequence>("カメラロール", "写真を撮る", "マナビカメラ")
        val builder = AlertDialog.Builder(requireContext())
        builder.setItems(items) { _, i ->
            when (i) {
                0 -> {
                    pickImage()
                }
                1 -> {
                    pickCamera()
                }
                2 -> {
                    pickManabiCamera()
                }
            }
        }
        builder.show()
    }

    var removeImageListenser: View.OnClickListener = View.OnClickListener { view ->
        val index = view.tag as Int
        // Clears this slot; updateImages then moves the later images forward to fill the gap.
        imagePick[index].setImageResource(0)
        updateImages()
    }

    /**
     * Gathers the slots that hold a BitmapDrawable, in order, and writes them back into slots
     * 0..n-1; slot n is shown empty with its placeholder, and later slots are hidden. For example,
     * with 4 slots and images in 0 and 2, the image from 2 moves to 1, slot 2 becomes the empty
     * slot, and slot 3 is hidden. When every slot is full, no empty slot is shown.
     */
    fun updateImages() {
        // Filter to which has images
        val drawables = imagePick
            .map{it.drawable}
            .filterIsInstance<BitmapDrawable>()

        // Update images
        for (i in imagePick.indices) {
            val image = imagePick[i]
            if (i < drawables.size) {
                image.setImageDrawable(drawables[i])
                slots[i].visibility = View.VISIBLE
                imagePh[i].visibility = View.INVISIBLE
                imageRemove[i].visibility = View.VISIBLE
            }
            else if (i == drawables.size) {
                image.setImageResource(0)
                slots[i].visibility = View.VISIBLE
                imagePh[i].visibility = View.VISIBLE
                imageRemove[i].visibility = View.INVISIBLE
            }
            else {
                image.setImageResource(0)
                slots[i].visibility = View.INVISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks leave the slots unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == PICK_IMAGE) {
            data!!.data.let {
                imagePick[pickingIndex].setImageURI(it)
                // The picked image is passed to resizeBitmap with 2048 before the slots are
                // repacked.
                resizeBitmap(imagePick[pickingIndex], 2048)
                updateImages()
            }
        }
        else if (requestCode == PICK_CAMERA) {
            val externalDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val tempPhoto = File(externalDir, "tmp.jpg")
            val photoPath = tempPhoto.absolutePath
            // The file is decoded at 2048; the temp file is deleted even if decoding returns null.
            val bitmap = Common.decodeBitmap(photoPath, 2048)
            bitmap?.let {
                imagePick[pickingIndex].setImageBitmap(it)
                updateImages()
            }
            tempPhoto.delete()
        }
        else if (requestCode == PICK_MANABI_CAMERA) {
            // The in-app camera passes its bitmap through the static CameraActivity.pfoBitmap,
            // which is cleared after use so a later result does not pick it up again.
            val bitmap = CameraActivity.pfoBitmap
            bitmap?.let {
                it.resize(2048)
                imagePick[pickingIndex].setImageBitmap(it)
                updateImages()
            }
            CameraActivity.pfoBitmap = null
        }
    }

    /**
     * Scrolls so the view's top sits at its offset within the scroll view plus offset. For
     * example, a view at top 40 inside a child at top 300 scrolls to 340 − 16 = 324.
     */
    fun scrollToView(scrollViewParent: ScrollView, view: View, offset: Int = -16) {
        val point = Point()
        getDeepChildOffset(scrollViewParent, view.parent, view, point)
        scrollViewParent.smoothScrollTo(0, point.y + offset)
    }

    /**
     * Walks up from child, adding each view's left/top, until the parent is mainParent; the view
     * must be a descendant of mainParent.
     */
    fun getDeepChildOffset(mainParent: ViewGroup, parent: ViewParent, child: View, accumulatedOffset: Point) {
        val parentGroup = parent as ViewGroup
        accumulatedOffset.x += child.left
        accumulatedOffset.y += child.top
        if (parentGroup == mainParent) {
            return
        }
        getDeepChildOffset(mainParent, parentGroup.parent, parentGroup, accumulatedOffset)
    }

    /**
     * Only slots holding a bitmap are queued, in slot order, and the URLs from any earlier run are
     * discarded.
     */
    fun uploadImages() {
        imagesToUpload.clear()
        for (imageView in imagePick) {
            val image = (imageView.drawable as? BitmapDrawable)?.bitmap
            image?.let {
                imagesToUpload.add(it)
            }
        }
        savedImageURLs.clear()
        uploadOneImage()
    }

    open fun uploadImagesDone() {
        sendData()
    }
    open fun uploadImagesFailed() {
    }

    /**
     * Each success stores the URL and starts the next upload; the first failure stops the chain
     * and calls uploadImagesFailed.
     */
    val respUploadImage = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val response = base as PfoUploadImage
                savedImageURLs.add(response.fileStoreUrl)
                uploadOneImage()
            }
            else {
                uploadImagesFailed()
            }
        }
    }

    /**
     * Called once per finished upload; when the queue is empty it finishes, so with no images
     * sendData runs at once.
     */
    fun uploadOneImage() {
        if (imagesToUpload.isEmpty()) {
            uploadImagesDone()
            return
        }

        val image = imagesToUpload.removeAt(0)
        val request = PfoUploadImage(image, respUploadImage, requireActivity())
        // The name is counted back from the slot count. With 4 slots and 2 images, the first
        // upload is named "3" (4 − 1 left) and the second "4".
        request.fileName = (imagePick.size - imagesToUpload.size).toString()
        // If the request cannot start, the chain ends through the failure hook.
        if (!request.execute()) {
            uploadImagesFailed()
        }
    }

    open fun upsertData(stdt: PfoRecordUpsert) {

    }

    /**
     * Called by the host activity for every touch. On a press outside the focused EditText, it
     * clears the focus and hides the keyboard.
     */
    fun dispatchTouchEvent(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = requireActivity().currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
    }

    /**
     * While the field has focus, the parent is stopped from intercepting touches so the field can
     * scroll its own text; interception is allowed again on ACTION_UP. Returning false lets normal
     * handling continue.
     */
    fun setupEditText(editText: EditText) {
        editText.setOnTouchListener { v, e ->
            println(v.isFocused)
            if (v.isFocused) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                val action = e.action and MotionEvent.ACTION_MASK
                if (action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
    }

    /**
     * editImageCount is the number of downloads started and downloadImageCount the number
     * finished, counting both successes and failures.
     */
    var editImageCount = 0
    var downloadImageCount = 0

    /**
     * For a new record this only repacks the slots. For editing, it loads up to as many
     * attachments as there are slots, hiding each slot while its image loads. When the last
     * download finishes, whether it succeeded or failed, the pick buttons are enabled, the slots
     * are repacked and downloadImageComplete is called.
     */
    fun initEditImages() {
        updateImages()
        editingItem ?: return

        // Request headers
        val gurl = LazyHeaders.Builder()
            .addHeader("Cookie",
                "member_type_key="+WebCookie.getCookie("member_type_key")
                        +"; mnv_dat="+WebCookie.getCookie("mnv_dat")+
                        "; ads_flg=1"+
                        "; fnssso_https_key="+WebCookie.fnssso+
                        "; fnssso_https_key_sessionkey="+WebCookie.fnsssoSessionKey
            )

        // Download from urls and load
        editImageCount = Math.min(editingItem!!.attachedFiles.size, imagePick.size)
        downloadImageCount = 0
        for (i in 0 until editImageCount) {
            val image = imagePick[i]
            val url = "https://${appContext().manabiDomain}${editingItem!!.attachedFiles[i].fileStoreUrl}"
            val glideurl = GlideUrl(url, gurl.build())
            slots[i].visibility = View.INVISIBLE
            Glide.with(this)
                .asBitmap()
                .load(glideurl)
                .dontAnimate()
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        // Ignores a result if the slot's attachment no longer matches the URL it
                        // was requested for.
                        if (!checkImageUrlValid(url, i)) return
                        image.setImageBitmap(resource)
                        downloadImageCount++
                        if (downloadImageCount == editImageCount) {
                            // Enable pick button
                            imagePick.forEach { it.isEnabled = true }

                            updateImages()
                            downloadImageComplete()
                        }
                    }
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (!checkImageUrlValid(url, i)) return
                        downloadImageCount++
                        if (downloadImageCount == editImageCount) {
                            imagePick.forEach { it.isEnabled = true }
                            updateImages()
                            downloadImageComplete()
                        }
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    /**
     * Rebuilds the URL exactly as initEditImages does and compares the two.
     */
    fun checkImageUrlValid(url: String, pos: Int): Boolean {
        if (editingItem == null) return false
        if (editingItem!!.attachedFiles.size <= pos) return false
        return "https://${appContext().manabiDomain}${editingItem!!.attachedFiles[pos].fileStoreUrl}" == url
    }

    open fun downloadImageComplete() {
    }

    open fun saveTmp() {}
    open fun clearTmp() {}

    /**
     * A modal that cannot be cancelled; the upsert and delete callbacks dismiss it through
     * removeWaiting.
     */
    fun showWaiting() {
        waiting = AlertDialog.Builder(requireContext())
                .setView(R.layout.progress_view)
                .setCancelable(false).create()
        waiting?.show()
    }

    fun removeWaiting() {
        waiting?.dismiss()
    }

    /**
     * When editing, the request carries the existing regDateTime. Attachments are numbered from 1
     * in upload order and set only if at least one image was uploaded. upsertData lets the
     * subclass fill in its own fields before the request is sent.
     */
    fun sendData() {
        val data = PfoRecordUpsert()
        editingItem?.let {
            data.stdtRegs.regDateTime = it.regDateTime
        }
        
        val fileList = mutableListOf<PfoAttachedFile>()
        for ((i, url) in savedImageURLs.withIndex()) {
            val item = PfoAttachedFile()
            item.fileNo = i + 1
            item.fileStoreUrl = url
            fileList.add(item)
        }
        
        if (fileList.isNotEmpty())
            data.attachedFiles = fileList

        upsertData(data)
        PfoRequestRecordUpsert(data, respUpsertData, requireActivity()).execute()
    }
    
    /**
     * On success, success is set before finish() so that onPause skips the draft, and a new
     * record's draft is cleared. On failure, the server's message is shown, or a default message
     * if it is blank.
     */
    var respUpsertData = object : RequestCallback {
        override fun response(base: BaseRequest) {
            removeWaiting()
            if (base.success) {
                success = true
                if (editingItem == null) {
                    clearTmp()
                }
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            else {
                val msg = (base as PfoRequestRecordUpsert).errorMsg.let { str ->
                    if (str.isNotBlank()) str else "保存できませんでした。時間をおいてもう一度保存してください。"
                }
                AlertDialog.Builder(requireContext()).setMessage(msg).setCancelable(false).setPositiveButton("OK") {_,_ ->}.create().show()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // The draft is saved on every pause, including when the app goes to the background.
        saveTmpIfNeed()
    }

    fun saveTmpIfNeed() {
        if (editingItem == null && !success) {
            saveTmp()
        }
    }

    /**
     * OK sends the delete request only when editing an existing item, and the item is identified
     * by its regDateTime.
     */
    fun delete() {
        AlertDialog.Builder(requireContext())
            .setTitle("確認")
            .setMessage("この記録を削除します。\nよろしいですか？")
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ ->
                editingItem?.let {
                    showWaiting()
                    PfoRequestRecordDelete(it.regDateTime, respDelete, requireActivity()).execute()
                }
            }
            .setNegativeButton("キャンセル") { _, _ -> }
            .show()
    }

    /**
     * On success, the callback sets RESULT_OK and finishes; on failure, it shows a fixed message
     * and stays on the screen.
     */
    val respDelete = object : RequestCallback {
        override fun response(base: BaseRequest) {
            removeWaiting()
            if (base.success) {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            else {
                AlertDialog.Builder(requireContext()).setMessage("削除できませんでした。時間をおいてもう一度保存してください。").setCancelable(false).setPositiveButton("OK") {_,_ ->}.create().show()
            }
        }
    }
}
