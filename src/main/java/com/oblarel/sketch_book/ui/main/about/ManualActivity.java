/*
 * Shows a bundled PDF manual, picking the asset by locale: Chinese first, then Japanese, otherwise
 * English. initViews makes the back button finish the activity and loads the PDF once.
 * onTabSelected repeats the same choice when tab 0 is chosen. The loading indicator from
 * getLoadingController is closed once the first page has rendered.
 */
package com.oblarel.sketch_book.ui.main.about;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.util.AppInfoUtils;
import com.oblarel.sketch_book.widget.scrollIndicator.ScrollIndicator;

/**
 * pdfView and imgBack are set by ManualActivity_ViewBinding from their layout ids and are nulled
 * again when the binding is unbound.
 */
public class ManualActivity extends BaseActivity implements ScrollIndicator.OnTabSelectedListener {
    @BindView(R.id.about_app_manual_pdfView)
    PDFView pdfView;

    @BindView(R.id.iv_back_manual)
    ImageView imgBack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_manual_activity;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    private void loadPdf(String assetName) {
        // A null view or an empty asset name makes this a no-op, and then nothing here closes the
        // loading indicator.
        if (pdfView != null && !TextUtils.isEmpty(assetName)) {
            pdfView.fromAsset(assetName)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int page, float pageWidth, float pageHeight) {
                            getLoadingController().dismiss();
                        }
                    })
                    .spacing(20)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .spacing(0)
                    .load();
        }
    }


    @Override
    public void onTabSelected(int previousPosition, int position) {
        // Only position 0 loads anything, and ManualTabAdapter reports a single tab, so other
        // positions are ignored.
        if (position == 0) {
            if (AppInfoUtils.isChinaLocale(context)) {
                loadPdf("eDrawAppMenu_cn.pdf");
            } else if (AppInfoUtils.isJapaneseLocale(context)) {
                loadPdf("eDrawAppMenu_ja.pdf");
            } else {
                loadPdf("eDrawAppMenu_en.pdf");
            }

        }

    }

    @Override
    public void initViews() {
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The locale checks run in this order, so a locale that passes the China test takes
        // precedence over the Japanese test.
        if (AppInfoUtils.isChinaLocale(context)) {
            loadPdf("eDrawAppMenu_cn.pdf");
        } else if (AppInfoUtils.isJapaneseLocale(context)) {
            loadPdf("eDrawAppMenu_ja.pdf");
        } else {
            loadPdf("eDrawAppMenu_en.pdf");
        }

    }
}
