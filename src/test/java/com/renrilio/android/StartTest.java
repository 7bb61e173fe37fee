package com.renrilio.android;

import android.app.Activity;

import com.renrilio.android.activities.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theAppStartsToItsIntroScreen() {
		Activity shown = Start.launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof StartApplication);
		assertTrue(StartApplication.START_APP);
		assertTrue(shown instanceof IntroActivity);
		assertTrue(shown.findViewById(R.id.intro_account).isShown());
		assertTrue(shown.findViewById(R.id.intro_signup).isShown());
	}
}
