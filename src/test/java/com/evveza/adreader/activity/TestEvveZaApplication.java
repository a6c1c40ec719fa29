package com.evveza.adreader.activity;

import stubs.server.StubServer;

/**
 * Robolectric runs this in place of EvveZaApplication (a class named Test + the application's name): the same
 * application, pointed at the stand-in server, which starts once per test sandbox. util.net.HttpClient reads the
 * evveza.server property once, so it is set here, before the app's first request. Each test starts the app anew
 * (a new device), so the server forgets what the tests before it did.
 */
public class TestEvveZaApplication extends EvveZaApplication {

    public static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("evveza.server", SERVER.baseUrl());
    }

    @Override
    public void onCreate() {
        SERVER.reset();
        super.onCreate();
    }
}
