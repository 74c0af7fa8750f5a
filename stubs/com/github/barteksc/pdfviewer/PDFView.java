// Stands in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer, 2.x API), a PDF
// renderer: it opens the asset, counts its pages, shows a blank page and calls the render listener.
// The viewing options are taken and not used.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount > 0) {
            canvas.drawColor(Color.WHITE);
        }
    }

    public class Configurator {
        private final String assetName;
        private OnRenderListener onRenderListener;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * These viewing options only return this here; in android-pdf-viewer they change paging,
         * gestures and rendering.
         */
        public Configurator enableSwipe(boolean enable) { return this; }

        public Configurator swipeHorizontal(boolean horizontal) { return this; }

        public Configurator enableDoubletap(boolean enable) { return this; }

        public Configurator defaultPage(int page) { return this; }

        public Configurator onRender(OnRenderListener listener) {
            onRenderListener = listener;
            return this;
        }

        public Configurator spacing(int spacing) { return this; }

        public Configurator enableAnnotationRendering(boolean enable) { return this; }

        public Configurator password(String password) { return this; }

        public Configurator scrollHandle(ScrollHandle scrollHandle) { return this; }

        public Configurator enableAntialiasing(boolean enable) { return this; }

        public void load() {
            pageCount = 0;
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                Matcher m = PAGE.matcher(out.toString("ISO-8859-1"));
                while (m.find()) {
                    pageCount++;
                }
            } catch (IOException e) {
                Log.e("PDFView", "load " + assetName, e);
                return;
            }
            Log.d("PDFView", assetName + ": " + pageCount + " page(s)");
            invalidate();
            final OnRenderListener listener = onRenderListener;
            if (listener != null) {
                // The listener is posted once, right after the file is read, while onDraw only
                // fills white; the library draws the actual pages.
                post(() -> listener.onInitiallyRendered(pageCount, getWidth(), getHeight()));
            }
        }
    }
}
