package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gardebex.app.R;

/**
 * Shows a page bundled in the app's assets, so it works offline. It uses a plain WebView and the
 * about_jxdxj layout.
 */
public class AboutJfdxj extends Activity
{

    private WebView wbView;
    private ImageView bt_back;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_jxdxj);
        bt_back = (ImageView) findViewById(R.id.return_list);
        bt_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        wbView = (WebView) findViewById(R.id.wv1);
        wbView.loadUrl("file:///android_asset/jfdxj.html");
    }

}
