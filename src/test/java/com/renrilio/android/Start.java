package com.renrilio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.renrilio.android.provider.HttpClient;
import com.renrilio.android.provider.RenrilioProvider;
import com.renrilio.server.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: Robolectric creates StartApplication from the manifest, then this starts
 * the manifest's launcher activity and follows the activities it starts, as Android would. The start command runs main();
 * the tests call launch().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Activity shown = launch();
		View view = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + shown.getClass().getName() + " (screenshot: target/start.png)");
	}

	/** Starts the API and chat replacements and points the app at them. */
	public static ApiServer server() {
		try {
			ApiServer server = ApiServer.start();
			HttpClient.BASE_URL = server.url();
			HttpClient.BASE_CHAT_URL = server.chatServer.url();
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the launcher activity and returns the activity that shows once the start has settled. */
	public static Activity launch() {
		server();
		Context app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_INSTALLED; // see show()
		// the provider is a static singleton: activities of an earlier test (or user) in this JVM stop observing it
		RenrilioProvider.getInstance(app).deleteObservers();
		return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Lets the app's requests come back: idles the main looper until the condition holds (at most 10 s). */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(20);
			LockSupport.parkNanos(20_000_000); // SystemClock.sleep only moves Robolectric's clock: the replies need real time
		}
		ShadowLooper.idleMainLooper();
	}

	/** An account made on the API replacement, as user/register makes it. */
	public static ApiServer.Account account(String email, String password) {
		ApiServer.Account account = server().new Account();
		account.email = email;
		account.password = password;
		account.name = email.substring(0, email.indexOf('@'));
		account.phone = "+1555" + (1000000 + server().accounts.size());
		account.countryId = "US";
		account.gender = "female";
		account.birthday = "01-02-1990";
		account.avatar = new byte[0];
		server().accounts.add(account);
		return account;
	}

	/** Logs the account in through the app's start and LoginActivity, and returns the activity that then shows. */
	public static Activity logIn(ApiServer.Account account) {
		Activity intro = launch();
		intro.findViewById(R.id.intro_account).performClick();
		Activity login = show(shadowOf(intro).getNextStartedActivity());
		((EditText) login.findViewById(R.id.login_editLogin)).setText(account.email);
		((EditText) login.findViewById(R.id.login_editPassword)).setText(account.password);
		login.findViewById(R.id.actionBarCheckWithBackgroundRight).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		return show(shadowOf(login).getNextStartedActivity());
	}

	/** Starts the activity of the intent, then each activity it starts in turn, and returns the last one. */
	public static Activity show(Intent intent) {
		Activity activity = null;
		while (intent != null) {
			// Mixpanel 4.6.4 clears the app's ApplicationInfo.flags in process (getFlushInterval uses &=); Android keeps
			// starting activities regardless, Robolectric refuses to once FLAG_INSTALLED is gone: the host puts it back.
			RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_INSTALLED;
			try {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}
}
