// Stand-in for AndroidPdfViewer (its PDFium renderer is phone-only native code): Android's PdfRenderer draws every page into a scrolling column.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

public class PDFView extends ScrollView {
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public class Configurator {
        private final byte[] bytes;

        Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Renders every page synchronously at full view width and keeps all the bitmaps at once,
         * with no zoom or swipe; AndroidPdfViewer's load decodes in the background and draws pages
         * lazily with pinch zoom.
         */
        public void load() {
            pages.removeAllViews();
            File file = new File(getContext().getCacheDir(), "pdfview.pdf");
            try {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                     PdfRenderer renderer = new PdfRenderer(fd)) {
                    for (int i = 0; i < renderer.getPageCount(); i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            ImageView view = new ImageView(getContext());
                            view.setAdjustViewBounds(true);
                            view.setImageBitmap(bitmap);
                            pages.addView(view);
                        }
                    }
                }
            } catch (Throwable t) {
                // Like the library, a document that cannot be opened or rendered is only logged.
                Log.e("PDFView", "load pdf error", t);
            } finally {
                file.delete();
            }
        }
    }
}
