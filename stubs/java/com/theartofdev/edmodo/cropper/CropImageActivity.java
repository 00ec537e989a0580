// Stand-in for Android-Image-Cropper's activity: shows the image in a CropImageView; the crop action saves the window's part as a JPEG and returns its Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private static final int MAX_SIDE = 2048;

    private CropImageView mCropImageView;
    private CharSequence mCropButtonTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = getIntent().getBundleExtra(CropImage.EXTRA_OPTIONS);
        mCropImageView = new CropImageView(this);
        mCropImageView.fixAspectRatio = options.getBoolean("fixAspectRatio");
        mCropImageView.guidelinesThickness = options.getFloat("guidelinesThickness", mCropImageView.guidelinesThickness);
        mCropImageView.borderLineColor = options.getInt("borderLineColor", mCropImageView.borderLineColor);
        mCropImageView.guidelinesColor = options.getInt("guidelinesColor", mCropImageView.guidelinesColor);
        mCropImageView.guidelines = CropImageView.Guidelines.valueOf(options.getString("guidelines", mCropImageView.guidelines.name()));
        mCropButtonTitle = options.getCharSequence("cropButtonTitle", "Crop");
        setContentView(mCropImageView);
        try {
            mCropImageView.setImageBitmap(load(getIntent().getData()));
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
        }
    }

    /** Decodes the image, halved until its longer side is at most MAX_SIDE. */
    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) decode.inSampleSize *= 2;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decode);
            if (bitmap == null) throw new IOException("Cannot decode " + uri);
            return bitmap;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(mCropButtonTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                mCropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The cropped file's Uri goes back as the Intent's data, which is where
            // getActivityResult reads it. The library instead puts a parcelable result object in
            // an extra.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
        }
        return true;
    }

    private void finishWithError(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
