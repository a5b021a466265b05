/*
 * Follows the app's launch path: a launcher intent starts Logo, two seconds of main-looper time
 * pass, and Logo starts MainActivity. MainActivity is then built from that same intent, and the
 * test checks that its drawing view is bound and shows the message field's text. Robolectric's
 * looper does not advance by itself, so the test moves it forward by hand.
 */
package com.weltera.wifiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogoStartTest {

	@Test
	public void launchingLogoOpensMainActivityWithItsViewsBound() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.xb2jianyi.wifiled", Logo.class.getName());
		Logo logo = Robolectric.buildActivity(Logo.class, launcher).setup().get();
		// Runs every main-looper task due within the next two seconds, so any delayed start Logo
		// posts fires here; if it were not run, getNextStartedActivity below would return null and
		// next.getComponent() would throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull(main.drawView);
		assertEquals(main.messageEdit.getText().toString(), main.drawView.text);
	}
}
