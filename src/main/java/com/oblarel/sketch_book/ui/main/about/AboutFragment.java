/*
 * Shows the about screen, with a circular-cropped app icon and a version line. onViewClick routes
 * five setting rows: the manual screen, the agreement and privacy pages opened in WebViewActivity
 * from bundled HTML assets chosen by locale, the support website through a VIEW intent, and the
 * list of bound devices. The rows reach onViewClick through the generated binding, which also
 * fills the two view fields before initView uses them.
 */
package com.oblarel.sketch_book.ui.main.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseFragment;
import com.oblarel.sketch_book.ui.main.WebViewActivity;
import com.oblarel.sketch_book.util.AppInfoUtils;

public class AboutFragment extends BaseFragment {
    @BindView(R.id.setting_app_ver)
    TextView about_app_ver;

    @BindView(R.id.about_portrait_img)
    ImageView loginImg;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_right;
    }

    @Override
    public void initView() {
        Glide.with(getActivity()).load(R.mipmap.icon).apply(RequestOptions.circleCropTransform()).into(loginImg);
        // The label and the version name are joined with no separator, so the label string must
        // supply any space.
        String versionStamp = getString(R.string.about_us_version) + AppInfoUtils.getVersionName(getActivity());
        about_app_ver.setText(versionStamp);
    }


    @OnClick({R.id.setting_instruction_layout, R.id.setting_agreement_layout, R.id.setting_privacy_policy_layout,
            R.id.setting_support_layout,R.id.setting_unbound_layout})
    protected void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.setting_instruction_layout:
                openActivity(ManualActivity.class);

                break;
            case R.id.setting_agreement_layout:

                Bundle bundle = new Bundle();
                // The keys "title" and "url" are the extras WebViewActivity reads in initData.
                bundle.putString("title", getString(R.string.setting_agreement_title));
                // Mainland China, Taiwan and Hong Kong locales get the _cn asset, and every other
                // locale gets the _en asset.
                if (AppInfoUtils.isChinaLocale(activity) || AppInfoUtils.isTaiwanOrHongKongLocale(activity)) {
                    bundle.putString("url", "file:///android_asset/serviceAgreement_cn.html");

                } else {
                    bundle.putString("url", "file:///android_asset/serviceAgreement_en.html");
                }
                openActivity(WebViewActivity.class, bundle);


                break;
            case R.id.setting_privacy_policy_layout:

                Bundle bundleNew = new Bundle();
                bundleNew.putString("title", getString(R.string.setting_policy_title));
                if (AppInfoUtils.isChinaLocale(activity) || AppInfoUtils.isTaiwanOrHongKongLocale(activity)) {
                    bundleNew.putString("url", "file:///android_asset/privacyPolicy_cn.html");

                } else {
                    bundleNew.putString("url", "file:///android_asset/privacyPolicy_en.html");
                }
                openActivity(WebViewActivity.class, bundleNew);
                break;
            case R.id.setting_support_layout:

                Intent intent =new Intent();
                // This is an implicit intent, so the system chooses which installed app opens the
                // address.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://support.vendor.example/"));
                getActivity().startActivity(intent);
                break;
            case R.id.setting_unbound_layout:
                openActivity(BoundedDeviceActivity.class);
                break;

        }
    }


}
