package com.brivora.banner;

import org.junit.After;

/** A test of an ad served by the ad-server stand-in, which is stopped after each test. */
abstract class ServedAdCase {

    ServedAd served;

    @After
    public void stopServer() {
        // Throws NullPointerException if the test never set served.
        served.server.stop();
    }
}
