package com.solrirel;

import android.app.Activity;
import android.os.Bundle;

public class HuodongActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
