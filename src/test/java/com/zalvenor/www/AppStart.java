/*
 * Boots the app from its launcher screen under Robolectric, with ExpressApi aimed at the local
 * server that AppTest starts, and prints the class name of each screen as it follows at most three
 * screen starts in turn. Each next screen is built from the Intent that the previous screen fired.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.content.Intent;

import com.zalvenor.www.net.ExpressApi;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the stand-in server and the app in Robolectric, from the launcher
 * screen on, each screen that opens is started in turn and named.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        Activity screen = start(SplashActivity.class);
        System.out.println("started " + screen.getClass().getSimpleName() + ", server " + ExpressApi.baseUrl);
        for (int i = 0; i < 3; i++) {
            Intent[] seen = new Intent[1];
            // The lambda needs an effectively final copy, because the loop reassigns screen.
            final Activity current = screen;
            try {
                // await throws an AssertionError once its timeout passes, so a screen that starts
                // nothing ends the walk instead of failing the test.
                await(() -> (seen[0] = next(current)) != null);
            } catch (AssertionError e) {
                break;
            }
            screen = (Activity) Robolectric.buildActivity(classOf(seen[0]), seen[0]).setup().get();
            System.out.println("then " + screen.getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent i) {
        try {
            // The class named by the Intent's explicit component lets the next screen be built
            // from that same Intent, extras included.
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
