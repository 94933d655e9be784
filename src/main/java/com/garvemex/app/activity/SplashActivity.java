/*
 * Shows the splash layout for one second, then opens the first page and closes itself.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.os.Handler;

import com.garvemex.app.R;

public class SplashActivity extends BaseActivity {
    private static final long SPLASH_DISPLAY_LENGHT = 1000L;
    String path = "http://192.168.180.1/addsta.php";
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The delayed task both opens FirstPageActivity and calls finish, so the splash does not
        // remain on the back stack.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            	openActivity(FirstPageActivity.class);
            	finish();
            }
        }
        , SPLASH_DISPLAY_LENGHT);
    }

	@Override
	protected void findViewByIds() {
		
	}

	@Override
	protected void setOnListeners() {
		
	}
    
    @Override
    protected void onDestroy()
    {
        // Passing null clears every pending callback on this handler, so leaving the splash before
        // the second is up cancels the delayed jump to the first page.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
