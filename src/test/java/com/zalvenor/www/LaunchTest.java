package com.zalvenor.www;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Part A: the app's start. */
public class LaunchTest extends AppTest {

    @Test
    public void splashMovesANewUserOnToLogin() {
        SplashActivity splash = start(SplashActivity.class);
        assertNotNull(splash.findViewById(R.id.tv_timer));
        // with no saved token the advert request answers "login expired" (2): on to the login screen
        awaitStarted(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }
}
