package com.cyrinex.wikileitner;

import android.app.Activity;
import android.os.Bundle;

import ir.pmpdevs.widget3000.R;

/**
 * The launcher: shows the splash, and SplashDelayRunnable opens the settings after two seconds.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Thread(new SplashDelayRunnable(this)).start();
	}
}
