/*
 * Runs the app's start-up paths on the Host against the local app server: a launch with no token,
 * with a live or a dead stored token, with no network, with a newer version, and with an error
 * page for the version call, plus the login screen's refusals and its success. Tests reach a
 * screen through the base class's helpers, and most then check the current activity, the latest
 * toast, stored preferences or a started service. Tests that stop the server start it again in a
 * finally block.
 */
package cn.com.dranotec.shuizhitongapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import appserver.AppServer;

import cn.com.dranotec.shuizhitongapp.common.AESHelper;
import cn.com.dranotec.shuizhitongapp.services.AlarmService_;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Start, update check, login.
 */
public class StartTest extends AppTestBase {

    @Test
    public void startWithoutTokenGoesToLoginAndStartsAlarmService() {
        launchTo(LoginActivity_.class);

        assertNotNull(host.service(AlarmService_.class));
    }

    @Test
    public void goodLoginOpensMainAndStoresTokenEncrypted() {
        signIn();

        String token = app.getToken();
        // The stored value differs from the in-memory token yet decrypts to it, with the package
        // name as key, which shows the preferences hold the token encrypted rather than as plain
        // text.
        String stored = app.getSharedPreferences(app.FLAG_TOKEN, Context.MODE_PRIVATE).getString("Token", "");
        assertFalse(token.isEmpty());
        assertNotEquals(token, stored);
        assertEquals(token, AESHelper.decrypt(stored, app.getPackageName()));
    }

    @Test
    public void loginRefusalsToastTheirReason() {
        launchTo(LoginActivity_.class);

        // The refusals come in order: no account, then no password, then a wrong password. Only
        // the last needs the server's answer, so it waits for its toast instead of reading the
        // toast once after the click.
        host.click("btnLogin");
        assertEquals("请输入您的帐号！", host.toast());

        host.type("edtUserCode", "admin");
        host.click("btnLogin");
        assertEquals("请输入您的密码！", host.toast());

        host.type("edtPassword", "wrong");
        host.click("btnLogin");
        waitForToast("用户名或密码错误");
        assertTrue(host.current() instanceof LoginActivity_);
    }

    @Test
    public void loginWithoutServerAnswerToastsNetworkMessage() throws Exception {
        launchTo(LoginActivity_.class);
        server.stop();
        try {
            host.type("edtUserCode", "admin");
            host.type("edtPassword", "admin123");
            host.click("btnLogin");
            waitForToast(app.getString(R.string.network_not_work_or_service_not_response));
        } finally {
            server.start();
        }
    }

    @Test
    public void storedLiveTokenIsRenewedAndGoesToMain() {
        signIn();
        String oldToken = app.getToken();
        host.back();
        host.back();

        // The relaunch renews the stored token. AppServer's PUT /api/login drops the old token and
        // issues a fresh one, so the token must change, and settle gives that answer time to
        // arrive.
        launchTo(MainActivity_.class);
        host.settle(500);

        assertNotEquals(oldToken, app.getToken());
        assertFalse(app.getToken().isEmpty());
    }

    @Test
    public void storedDeadTokenGoesToLogin() {
        // This token has sixteen hex digits, while the server issues thirty-two from sixteen
        // random bytes, so no session matches and the server answers with its 401 failure.
        app.setToken("0123456789abcdef");

        launchTo(LoginActivity_.class);
    }

    @Test
    public void withoutNetworkGoesToLoginWithToast() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        launchTo(LoginActivity_.class);

        assertEquals(app.getString(R.string.please_check_network_is_open), host.toast());
    }

    @Test
    public void newerServerVersionShowsUpdateDialogAndIgnoreIsRemembered() {
        withNewerServerVersion(() -> {
            host.launch();
            waitForText("版本更新");

            host.tap("忽略");

            waitForScreen(LoginActivity_.class);
            assertFalse(app.getSharedPreferences("s", Context.MODE_PRIVATE).getBoolean("IsUpgrade", true));
        });
    }

    @Test
    public void versionAnsweredWithAnErrorPageStillGoesToLogin() throws Exception {
        server.stop();
        // The gateway binds the app server's port after that server is stopped, so every request,
        // the version call included, gets a 502 HTML page instead of JSON.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", AppServer.PORT), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try {
            launchTo(LoginActivity_.class);
        } finally {
            gateway.stop(0);
            server.start();
        }
    }
}
