package cn.com.dranotec.shuizhitongapp;

import appserver.AppServer;
import appstart.Host;

import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the server replacement once per JVM and the app in the Robolectric host for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;
    protected Host host;
    protected ApplicationExtension app;

    @Before
    public void startServerAndHost() throws IOException {
        server = AppServer.startOnce();
        host = new Host(false);
        app = (ApplicationExtension) host.app;
    }

    /** Starts the app from its launcher and waits for the given screen. */
    protected void launchTo(Class<?> screen) {
        host.launch();
        waitForScreen(screen);
    }

    protected void waitForScreen(Class<?> screen) {
        host.waitFor(screen.getSimpleName(), () -> screen.isInstance(host.current()));
    }

    protected void waitForText(String text) {
        host.waitFor(text, () -> host.texts().contains(text));
    }

    protected void waitForToast(String text) {
        host.waitFor("toast " + text, () -> text.equals(host.toast()));
    }

    /** Runs body while the server offers version code 2, newer than the app's 1. */
    protected void withNewerServerVersion(Runnable body) {
        server.data.with("version").put("code", "2");
        try {
            body.run();
        } finally {
            server.data.with("version").put("code", "1");
        }
    }

    /** Signs in from the app's start as a user does, and waits for the module grid. */
    protected void signIn() {
        launchTo(LoginActivity_.class);
        host.type("edtUserCode", "admin");
        host.type("edtPassword", "admin123");
        host.click("btnLogin");
        waitForScreen(MainActivity_.class);
        waitForText("报警管理");
    }
}
