/*
 * Shows a titled MyWebView screen for a remote page. It is built the same way as AboutChengXiTX on
 * the shared about_score layout, and only the title text and the URL differ.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.ui.view.MyWebView;

public class AboutHuiYuanDJ extends Activity
{

    private MyWebView wbView;

    private TextView ititle;
    private ImageView bt_back;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_score);
        ititle = (TextView) findViewById(R.id.title);
        bt_back = (ImageView) findViewById(R.id.return_list);
        bt_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Closing the activity returns the user to the screen that started it.
                finish();
            }
        });
        ititle.setText("会员等级");

        wbView = (MyWebView) findViewById(R.id.wv1);
        wbView.loadUrl("http://m.venue-portal.example/mobile-hydj.html");
    }

}
