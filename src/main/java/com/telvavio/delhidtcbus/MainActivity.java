/*
 * Only sets the activity_main layout. All behaviour comes from what that layout holds, which tests
 * reach with findViewById on the activity.
 */
package com.telvavio.delhidtcbus;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** The start: the timetable (MainPage) above the reported buses (UserReported). */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
