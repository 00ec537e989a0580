// Stand-in for Android-Image-Cropper 2.x (com.theartofdev.edmodo): starts CropImageActivity on an image and reads back the cropped file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of a CropImageActivity, or null when it sent none (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri mSource;
        private final Bundle mOptions = new Bundle();

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            mOptions.putCharSequence("cropButtonTitle", title);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            mOptions.putBoolean("fixAspectRatio", fixAspectRatio);
            return this;
        }

        /** This cropper has no rotate action, so there is nothing to allow or forbid. */
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        /** This cropper has no flip action, so there is nothing to allow or forbid. */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setGuidelinesThickness(float thickness) {
            mOptions.putFloat("guidelinesThickness", thickness);
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            mOptions.putInt("borderLineColor", color);
            return this;
        }

        public ActivityBuilder setGuidelinesColor(int color) {
            mOptions.putInt("guidelinesColor", color);
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mOptions.putString("guidelines", guidelines.name());
            return this;
        }

        /**
         * The options are passed on unchecked; the library validates them when starting and throws
         * IllegalArgumentException for values such as a negative guidelines thickness.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class).setData(mSource).putExtra(EXTRA_OPTIONS, mOptions);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
