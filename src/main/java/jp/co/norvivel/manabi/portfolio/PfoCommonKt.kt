/*
 * Loads an image URL into this ImageView with Glide. It sends cookie values read from WebCookie as
 * a Cookie header on the request, and sets the decoded bitmap straight onto the view.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import jp.co.norvivel.manabi.WebCookie

fun ImageView.load(url: String, context: Context) {
	// ads_flg is fixed at 1 in this header instead of being read from WebCookie like the other
	// values.
	val header = LazyHeaders.Builder()
		.addHeader(
			"Cookie", "member_type_key=" + WebCookie.getCookie("member_type_key")
				+ "; mnv_dat=" + WebCookie.getCookie("mnv_dat")
				+ "; ads_flg=1; fnssso_https_key=" + WebCookie.fnssso
				+ "; fnssso_https_key_sessionkey=" + WebCookie.fnsssoSessionKey
		)
	val url = GlideUrl(url, header.build())
	Glide.with(context)
		.asBitmap()
		.load(url)
		.dontAnimate()
		.into(object : CustomTarget<Bitmap>() {
			override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
				setImageBitmap(resource)
			}

			// Left empty, so clearing the request never touches the ImageView.
			override fun onLoadCleared(placeholder: Drawable?) {
			}
		})
}
