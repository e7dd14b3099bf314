/*
 * Introduction screen whose start button opens the login screen.
 */
package com.sydefen.custom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydefen.custom.R;

/**
 * 首次启动时的引导页
 */
public class IntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, LoginActivity.class));
                // Finishing removes this screen from the back stack, so back from login does not
                // return here.
                finish();
            }
        });
    }
}
