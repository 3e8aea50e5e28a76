/*
 * Handles a deep-link intent with no visible UI: it checks the scheme, opens the reader, and
 * finishes in the same onCreate call.
 */
package com.briretor.activityComm;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.briretor.utils.CommonUtil;
import com.briretor.utils.StringUtil;
import com.briretor.views.YmConfig;

public class SchemeActivity extends Activity {

    private void handleScheme(){
        String scheme = getIntent().getScheme();
        // Only two schemes are accepted, case-insensitively: the package name plus
        // ".briretor.novel", or "yuemeng". Any other scheme does nothing.
        if( !(getPackageName()+".briretor.novel").equalsIgnoreCase(scheme)
                && ! "yuemeng".equalsIgnoreCase(scheme)){
            return;
        }
        // The raw encoded query is parsed by CommonUtil.parseQuery, and only its "url" entry is
        // read; an empty or missing value opens the reader at its default page.
        Uri uri = getIntent().getData();
        String encodedQuery = uri.getEncodedQuery();
        String url = CommonUtil.parseQuery(encodedQuery).getString("url");
        if (StringUtil.isNotEmpty(url)) {
            YmConfig.openReader(url);
        } else {
            YmConfig.openReader();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleScheme();
        finish();
    }
}
