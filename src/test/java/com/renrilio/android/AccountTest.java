package com.renrilio.android;

import android.app.Activity;

import com.renrilio.android.database.HelperFactory;
import com.renrilio.android.provider.RenrilioProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void logInSavesTheTokenAndOpensTheHome() throws Exception {
		Activity shown = Start.logIn(Start.account("ann@example.com", "secret1"));
		assertTrue(shown instanceof MainActivity);
		assertTrue(Start.server().tokens.containsKey(RenrilioProvider.restoreToken(shown)));
	}
}
