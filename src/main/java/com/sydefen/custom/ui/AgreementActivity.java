/*
 * Screen that shows the user agreement from its layout, with a title and a back button that
 * finishes it.
 */
package com.sydefen.custom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydefen.custom.R;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // btn_return and title are the shared header ids that the other screens also set up this
        // way.
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("用户协议");
    }
}
