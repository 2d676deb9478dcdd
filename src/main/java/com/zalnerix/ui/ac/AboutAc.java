/*
 * Shows the About page with a fixed version label and four tap handlers, each of which launches an
 * implicit intent: send mail, open the web page, search a map, or open the dialer. The phone tap
 * goes through permissionHelper and passes the tel: URI along as a varargs payload. The callbacks
 * read that URI back from params[0] to build the dial intent, and a declined request takes the
 * same route as a granted one.
 */
package com.zalnerix.ui.ac;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.util.permission.OnPermissionCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutAc extends BaseAc implements OnPermissionCallback {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.page_about);

        setTopBar("关于我们");
        MobclickAgent.onEvent(this, "AboutScreen", "关于我们页面");

        // The version text is a hard-coded string, not read from the installed package.
        TextView tv_version = (TextView) findViewById(R.id.tvVersion);
        tv_version.setText("版本: V.2.0.7");
    }

    public void clickEmail(View v) {
        // With no mail app on the device, the tap does nothing.
        try {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@company.example")));
        } catch (ActivityNotFoundException e) {
        }
    }

    public void clickWebsite(View v) {
        Uri webpage = Uri.parse("http://www.company.example");

        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(myIntent);
    }

    public void clickPhone(View v) {
        // The tel: URI is the only varargs value, so it comes back as params[0] in
        // onPermissionGranted and onPermissionDeclined.
        permissionHelper.request(Manifest.permission.CALL_PHONE, "tel:5550100000");
    }

    public void clickAddr(View v) {
        // With geo:0,0 and a q= query, a map app searches for the address text instead of centring
        // on coordinates.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=100 Example Street, Example City");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        try {
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override

    public void onPermissionGranted(String permissionName, int requestCode, Object... params) {

        // params[0] must be the String passed by clickPhone; the cast relies on that.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse((String) params[0]));

        startActivity(dialIntent);
    }

    /**
     * Nothing is shown when an explanation is requested, and the dialer does not open on this
     * path.
     */
    @Override
    public void onPermissionNeedExplanation(String permissionName, Object... params) {

    }

    @Override
    public void onPermissionDeclined(String permissionName, int requestCode, Object... params) {
        // Opening the dialer needs no permission, so it opens all the same.
        onPermissionGranted(permissionName, requestCode, params);
    }


}
