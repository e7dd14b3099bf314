/*
 * Shows the splash layout and, after a fixed delay, routes to exactly one next screen chosen from
 * SessionContext flags, then closes itself.
 */
package com.sydefen.custom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;

public class WelcomeActivity extends BaseActivity {
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Waits 2000 ms on the main thread before routing; finish() removes the splash from the
        // back stack. Leaving the splash first cancels the routing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The introduction takes priority over the sign-in check: when showIntroduce is
                // true the user goes there even if signed in, and the flag is cleared right after
                // starting it.
                if (SessionContext.getInstance().showIntroduce()) {
                    startActivity(new Intent(mActivity, IntroduceActivity.class));
                    SessionContext.getInstance().setNotShowIntroduce();
                } else if (SessionContext.getInstance().isSignin()) {
                    startActivity(new Intent(mActivity, MainActivity.class));
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this Handler, which includes
        // the routing Runnable posted above.
        mHandler.removeCallbacksAndMessages(null);
    }
}
