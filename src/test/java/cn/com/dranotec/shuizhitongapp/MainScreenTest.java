/*
 * Robolectric tests that sign in through the login screen against the local server replacement,
 * then drive the main screen: tabs, the module grid, the web, video and flowchart modules, lost
 * network, refused tokens and a stopped server. Helpers read the content-frame fragment, the
 * header title, an icon's source resource and a text colour. Tests that change server data or stop
 * the server restore it in finally blocks, since the server is shared by all tests in the JVM.
 */
package cn.com.dranotec.shuizhitongapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.bp.FlowchartFragment;
import cn.com.dranotec.shuizhitongapp.bp.FlowchartShowActivity_;
import cn.com.dranotec.shuizhitongapp.bp.VideoMonitorFragment;
import cn.com.dranotec.shuizhitongapp.bp.VideoShowActivity_;
import cn.com.dranotec.shuizhitongapp.bp.WebViewFragment;
import cn.com.dranotec.shuizhitongapp.services.AlarmService_;

import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.xwalk.core.XWalkView;

/**
 * Main screen, module grid, web module, video list and video, flowchart list and
 * flowchart.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * Returns null when the current activity has nothing in content_frame.
     */
    private Fragment content() {
        return host.current().getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String title() {
        return ((TextView) host.find("txtTitle")).getText().toString();
    }

    private int iconOf(String idName) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by id rather than by pixels.
        return shadowOf(((ImageView) host.find(idName)).getDrawable()).getCreatedFromResId();
    }

    private int colorOf(String idName) {
        return ((TextView) host.find(idName)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchContentIconsColoursAndTitle() {
        signIn();
        // Selected tab text must use nav_menu_text_selected and the others textBlack, resolved
        // from resources.
        int selected = app.getResources().getColor(R.color.nav_menu_text_selected);
        int unselected = app.getResources().getColor(R.color.textBlack);
        assertEquals("主页", title());
        assertEquals(R.drawable.main_selected, iconOf("ivMainPageIcon"));

        host.click("llSetting");
        assertEquals("设置", title());
        assertTrue(host.texts().contains("状态栏提醒"));
        // The settings tab replaces the grid, so the module label must be gone from the visible
        // texts.
        assertFalse(host.texts().contains("报警管理"));
        assertEquals(R.drawable.interacting_selected, iconOf("ivSettingIcon"));
        assertEquals(R.drawable.main_unselected, iconOf("ivMainPageIcon"));
        assertEquals(selected, colorOf("tvSettingText"));
        assertEquals(unselected, colorOf("tvMainPageText"));

        host.click("llPersonalCenter");
        assertEquals("个人中心", title());
        assertTrue(host.texts().contains("退出登录"));
        assertEquals(R.drawable.my_center_selected, iconOf("ivPersonalCenterIcon"));
        assertEquals(unselected, colorOf("tvSettingText"));
    }

    @Test
    public void backOnTabAsksToPressAgainThenLeaves() {
        signIn();

        host.back();
        // The first back only shows the toast and stays on the main screen; the second leaves the
        // app.
        assertEquals(app.getString(R.string.toast_exit_press_again), host.toast());
        assertTrue(host.current() instanceof MainActivity_);

        host.back();
        assertTrue(host.atHome);
    }

    @Test
    public void screenOnStartsAlarmService() {
        signIn();
        // Drops services started during sign-in so the next started service comes only from the
        // broadcast.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Delivers the queued broadcast on the main looper before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService_.class.getName(), started.getComponent().getClassName());
        assertEquals(".START", started.getAction());
    }

    @Test
    public void gridShowsServerModulesWithIconsPaddedToRowsOfThree() {
        signIn();
        GridView grid = (GridView) host.find("gvMenu");

        // The server's five default modules are padded to six cells, two rows of three, so index 5
        // is blank with no text and no icon.
        assertEquals(6, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        assertEquals("视频监控", ((TextView) first.findViewById(R.id.tvItemName)).getText().toString());
        assertEquals(R.drawable.module_spjk,
                shadowOf(((ImageView) first.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
        View blank = grid.getChildAt(5);
        assertEquals("", ((TextView) blank.findViewById(R.id.tvItemName)).getText().toString());
        assertNull(((ImageView) blank.findViewById(R.id.ivIcon)).getDrawable());
    }

    @Test
    public void moduleWithAnImageNameThatNoIconHasShowsWithoutIcon() {
        ArrayNode modules = (ArrayNode) server.data.get("modules");
        modules.addObject().put("code", "xjjl").put("name", "巡检记录").put("type", "web")
                .put("target", "http://app-server.example:3080/page/module/xjjl").put("image", "no_such_icon");
        try {
            signIn();
        } finally {
            // Removes the added module even if sign-in fails, so later tests see the default list
            // on the shared server.
            modules.remove(modules.size() - 1);
        }

        // With six modules no padding is needed and the sixth cell holds the added module; an
        // unknown image name leaves the icon empty instead of failing.
        View cell = ((GridView) host.find("gvMenu")).getChildAt(5);
        assertEquals("巡检记录", ((TextView) cell.findViewById(R.id.tvItemName)).getText().toString());
        assertNull(((ImageView) cell.findViewById(R.id.ivIcon)).getDrawable());
    }

    @Test
    public void modulesOpenTheirFragmentTitledWithTheirNameAndBackReturnsToGrid() {
        signIn();

        host.tap("视频监控");
        assertTrue(content() instanceof VideoMonitorFragment);
        assertEquals("视频监控", title());
        host.back();
        assertEquals("主页", title());
        assertTrue(host.texts().contains("报警管理"));

        host.tap("实时流程图");
        assertTrue(content() instanceof FlowchartFragment);
        assertEquals("实时流程图", title());
        host.back();

        host.tap("报表统计");
        assertTrue(content() instanceof WebViewFragment);
        assertEquals("报表统计", title());
    }

    @Test
    public void moduleTapWithoutNetworkToastsInstead() {
        signIn();
        // Clears both the active network and Wi-Fi so neither reports a connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        host.tap("水质监测");

        assertEquals(app.getString(R.string.please_check_network_is_open), host.toast());
        // The title staying on the home page shows that no module fragment opened.
        assertEquals("主页", title());
    }

    @Test
    public void webModuleLoadsTargetWithTokenCookieAndBackStepsBackThenCloses() {
        signIn();

        host.tap("水质监测");
        WebView webView = (WebView) host.find("webView");
        String target = "http://app-server.example:3080/page/module/szjc";
        assertEquals(target, shadowOf(webView).getLastLoadedUrl());
        assertEquals("access_token=" + app.getToken(), CookieManager.getInstance().getCookie(app.getRootUrl()));

        // The second page gives the WebView history: the first back is taken by
        // WebViewFragment.goBack (one call, fragment kept), and the second finds none and returns
        // to the grid.
        webView.loadUrl("http://app-server.example:3080/page/module/bbtj");
        host.settle(300);
        host.back();
        assertTrue(content() instanceof WebViewFragment);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        host.back();
        assertFalse(content() instanceof WebViewFragment);
        assertTrue(host.texts().contains("报警管理"));
    }

    @Test
    public void videoListShowsPostersAndPlaysTheTappedVideo() {
        signIn();

        host.tap("视频监控");
        waitForText("一号取水口");
        RecyclerView list = (RecyclerView) host.find("CustRecyclerViewVideoMonitor");
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.ivThumbnail)).getDrawable());

        host.tap("一号取水口");
        waitForScreen(VideoShowActivity_.class);
        assertEquals("一号取水口", title());
        // The same URI VideoShowActivity.initPage builds: media URL plus the tapped item's code.
        assertEquals(app.getMediaUrl() + "cam01.mp4", shadowOf((android.widget.VideoView) host.find("videoView")).getVideoURIString());

        host.click("llBack");
        waitForScreen(MainActivity_.class);
    }

    @Test
    public void flowchartListOpensFlowchartWithTokenCookieAndHidesLoadingWhenLoaded() {
        signIn();

        host.tap("实时流程图");
        waitForText("净水厂工艺流程图");
        RecyclerView list = (RecyclerView) host.find("CustRecyclerViewFlowchart");
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.ivThumbnail)).getDrawable());

        host.tap("净水厂工艺流程图");
        waitForScreen(FlowchartShowActivity_.class);
        assertEquals("净水厂工艺流程图", title());
        XWalkView page = (XWalkView) host.find("xWalkViewFlowchart");
        // The page URL is set asynchronously, so the test waits before expecting the graph URL
        // plus the flowchart's code and the token cookie.
        host.waitFor("page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(app.getGraphUrl() + "jsc", shadowOf(page).getLastLoadedUrl());
        assertEquals("access_token=" + app.getToken(), CookieManager.getInstance().getCookie(app.getRootUrl()));
        host.waitFor("loading dialog hidden", () -> host.dialog() == null);
    }

    @Test
    public void restartWithDeadTokenGoesToLogin() {
        signIn();
        host.tap("实时流程图");
        waitForText("净水厂工艺流程图");
        host.tap("净水厂工艺流程图");
        waitForScreen(FlowchartShowActivity_.class);
        // After the token is swapped for one the server rejects, leaving the flowchart must end on
        // the login screen.
        app.setToken("0123456789abcdef");

        host.back();

        waitForScreen(LoginActivity_.class);
    }

    @Test
    public void listRefusalToastsServerMessageAndNoAnswerToastsNetworkMessage() throws Exception {
        signIn();
        // The refused token makes the video list request fail, and the toast carries the server's
        // own message.
        app.setToken("0123456789abcdef");
        host.tap("视频监控");
        waitForToast("登录已过期，请重新登录");
        host.back();

        // With the shared server stopped, the list request gets no answer and the generic network
        // toast shows; finally restarts it for later tests.
        server.stop();
        try {
            host.tap("实时流程图");
            waitForToast(app.getString(R.string.network_not_work_or_service_not_response));
        } finally {
            server.start();
        }
    }
}
