/*
 * Shows the main page: an image banner and a three-column grid of modules. The module list comes
 * from the application's cache or, when that is empty, from a background REST request; each server
 * entry gets a local icon by its code from an XML resource, the list is padded to full rows, and
 * the result is cached back. A grid click reads the module's fields back from the item's text
 * views and opens a web, video or flowchart fragment over this one. It also sets the activity
 * title when shown or hidden and shows a toast on REST errors.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGABannerUtil;
import cn.com.dranotec.shuizhitongapp.bp.FlowchartFragment_;
import cn.com.dranotec.shuizhitongapp.bp.VideoMonitorFragment_;
import cn.com.dranotec.shuizhitongapp.bp.WebViewFragment_;
import cn.com.dranotec.shuizhitongapp.common.Utility;
import cn.com.dranotec.shuizhitongapp.components.CustomToast;
import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.IModuleRestClient;
import cn.com.dranotec.shuizhitongapp.model.RestClientErrorHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@EFragment(R.layout.fragment_main_page)
public class MainPageFragment extends MainBaseFragment implements RestClientErrorHandler.IRestClientError {
    private static final String TAG = "MainPageFragment";

    @RestService
    IModuleRestClient moduleRestClient;
    @Bean
    RestClientErrorHandler mRestErrorHandler;

    /**
     * Built over the same list object that fillGridData later fills, so notifyDataSetChanged is
     * enough to show new items.
     */
    BaseAdapter mBaseAdapter;
    TextView tvTitle;

    @ViewById
    GridView gvMenu;
    @App
    ApplicationExtension applicationExtension;
    @ViewById
    BGABanner bgaContentBanner;

    private final int NUM_COLUMN = 3;    // 菜单列数
    Activity mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = getActivity();

        super.onCreate(savedInstanceState);
    }

    /**
     * Registers this fragment for REST errors and sets the client's server root before any request
     * is made.
     */
    @AfterInject
    void afterInject() {
        mRestErrorHandler.setErrorHandler(this);
        moduleRestClient.setRestErrorHandler(mRestErrorHandler);
        moduleRestClient.setRootUrl("http://app-server.example:3080");
    }

    /**
     * The adapter wraps the list from getModuleList directly; when it is empty, the request fills
     * that same list in place, otherwise the cached items are shown at once.
     */
    @AfterViews
    void initPage() {
        bgaContentBanner.setData(getImageList());
        List<HashMap<String, Object>> lstImageItem = applicationExtension.getModuleList();
        mBaseAdapter = getBaseAdapter(lstImageItem);
        gvMenu.setAdapter(mBaseAdapter);

        if (lstImageItem.size() == 0) {
            requestData(lstImageItem);
        } else {
            notifyAdapter();
        }

        // The title view belongs to the activity layout; onHiddenChanged writes to it, so it has
        // to be found here first.
        tvTitle = (TextView) mActivity.findViewById(R.id.txtTitle);
    }

    /**
     * Runs off the UI thread; the reply, which may be null, is handed to fillGridData on the UI
     * thread.
     */
    @Background
    void requestData(List<HashMap<String, Object>> lstImageItem) {
        BaseEntity<List<HashMap<String, Object>>> result = moduleRestClient.getModuleInfo(applicationExtension.getToken());
        fillGridData(result, lstImageItem);
    }

    /**
     * A null reply means no response and a false success flag shows the server message; on success
     * each module map takes its image from the local table when its code is listed there and is
     * appended to the shared list, which is then padded, refreshed and cached.
     */
    @UiThread
    void fillGridData(BaseEntity<List<HashMap<String, Object>>> result, List<HashMap<String, Object>> lstImageItem) {
        if (result != null) {
            if (result.success) {
                List<HashMap<String, Object>> listItem = result.data;
                HashMap<String, Object> localModuleInfoMap = getLocalModuleInfo();
                String moduleCode;
                for (int i = 0; i < listItem.size(); i++) {
                    HashMap<String, Object> map = listItem.get(i);
                    // Every server module map must carry a code entry; its string form is the key
                    // into the local image table.
                    moduleCode = map.get("code").toString();
                    if (localModuleInfoMap.containsKey(moduleCode)) {
                        map.put("image", localModuleInfoMap.get(moduleCode));
                    }

                    lstImageItem.add(map);
                }

                getSpaceWhiteItem(lstImageItem);
                notifyAdapter();
                // The padded list, blank items included, is what gets cached, so the next initPage
                // shows it without another request.
                saveModuleInfo(lstImageItem);
            } else {
                Log.i(TAG, "fillGridData: 服务端返回数据失败，message：" + result.message);
                CustomToast.DefaultToast(mActivity, result.message);
            }
        } else {
            CustomToast.DefaultToast(mActivity, getString(R.string.network_not_work_or_service_not_response));
        }
    }

    void saveModuleInfo(List<HashMap<String, Object>> lstImageItem) {
        applicationExtension.setModuleList(lstImageItem);
    }

    void notifyAdapter() {
        mBaseAdapter.notifyDataSetChanged();
    }

    /**
     * 获取本地固定图片集合
     *
     * @return 模块编码与图片名称的映射
     */
    private HashMap<String, Object> getLocalModuleInfo() {
        // Walks the m XML resource event by event; each start tag named m adds its code and image
        // attributes, the first entry for a code wins, and a parse error ends the walk with what
        // was read so far.
        HashMap<String, Object> map = new HashMap<>();

        XmlResourceParser xrp = getResources().getXml(R.xml.m);
        try {
            while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlPullParser.START_TAG && xrp.getName().equals("m")) {
                    String code = xrp.getAttributeValue(null, "code");
                    String image = xrp.getAttributeValue(null, "image");
                    if (!map.containsKey(code)) {
                        map.put(code, image);
                    }
                    xrp.next();
                } else {
                    xrp.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "getXml: ", e);
            e.printStackTrace();
        }
        // Reached both after a normal end of document and after a caught parse error, so the
        // parser is closed either way.
        xrp.close();

        return map;
    }

    /**
     * 空白菜单项填充
     *
     * @param lstImageItem 要找出空白项的菜单集合
     */
    void getSpaceWhiteItem(List<HashMap<String, Object>> lstImageItem) {
        // Pads with blank items so the grid holds only full rows: with 3 columns and 7 items, 7 %
        // 3 = 1, so 3 - 1 = 2 blanks make 9; with 6 items nothing is added.
        int itemSize = lstImageItem.size();
        if (itemSize % NUM_COLUMN > 0) {
            for (int i = 0; i < (NUM_COLUMN - itemSize % NUM_COLUMN); i++) {
                // Blank items have an empty code and name, type 0 and no image, so getView can
                // still call toString on code, type and name, and a click on one opens nothing in
                // openFragment.
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", "");
                map.put("type", "0");
                map.put("image", null);
                map.put("name", "");
                lstImageItem.add(map);
            }
        }
    }

    /**
     * Adapter over the given list; getView inflates an item view and copies each map field into a
     * text view, which handleItemClicked later reads back.
     */
    BaseAdapter getBaseAdapter(final List<HashMap<String, Object>> lstImageItem) {
        class ExtentBaseAdapter extends BaseAdapter {
            @Override
            public int getCount()
            {
                return lstImageItem.size();
            }

            @Override
            public Object getItem(int position)
            {
                // Returns the grid's child view at that index rather than the list entry.
                return gvMenu.getChildAt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 动态绑定gridview的view；
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View vGridItem;

                vGridItem = inflater.inflate(R.layout.gridview_item, parent, false);

                TextView tvItemCode = (TextView) vGridItem.findViewById(R.id.tvItemCode);
                tvItemCode.setText(lstImageItem.get(position).get("code").toString());

                TextView tvItemType = (TextView) vGridItem.findViewById(R.id.tvItemType);
                tvItemType.setText(lstImageItem.get(position).get("type").toString());

                final ImageView ivIcon = (ImageView) vGridItem.findViewById(R.id.ivIcon);

                // The image value is a drawable field name; reflection on R.drawable turns it into
                // a resource id, and an unknown name leaves resId at 0, so no icon is set.
                int resId = 0;
                if (lstImageItem.get(position).get("image") != null) {
                    try {
                        resId = Integer.parseInt(R.drawable.class.getDeclaredField(lstImageItem.get(position).get("image").toString()).get(null).toString());
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    if (resId != 0) ivIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), resId));
                }

                TextView tvItemName = (TextView) vGridItem.findViewById(R.id.tvItemName);
                tvItemName.setText(lstImageItem.get(position).get("name").toString());

                TextView tvItemTarget = (TextView) vGridItem.findViewById(R.id.tvItemTarget);
                // target is optional; when it is absent the text view keeps the text from the
                // inflated layout.
                Object obj = lstImageItem.get(position).get("target");
                if (obj != null) tvItemTarget.setText(obj.toString());

                return vGridItem;
            }
        }

        return new ExtentBaseAdapter();
    }

    /**
     * Three fixed drawables make up the banner pages, in this order.
     */
    List<View> getImageList() {
        List<View> views = new ArrayList<>();

        //图片
        views.add(BGABannerUtil.getItemImageView(getActivity(), R.drawable.banner_1));
        views.add(BGABannerUtil.getItemImageView(getActivity(), R.drawable.banner_2));
        views.add(BGABannerUtil.getItemImageView(getActivity(), R.drawable.banner_3));

        return views;
    }

    /**
     * Module fields come from the clicked item's text views, not from the list, and nothing opens
     * unless the network check passes.
     */
    @ItemClick(R.id.gvMenu)
    void handleItemClicked(View clickedItem) {
        TextView tvItemCode = (TextView) clickedItem.findViewById(R.id.tvItemCode);
        TextView tvItemType = (TextView) clickedItem.findViewById(R.id.tvItemType);
        TextView tvItemName = (TextView) clickedItem.findViewById(R.id.tvItemName);
        TextView tvItemTarget = (TextView) clickedItem.findViewById(R.id.tvItemTarget);

        String strItemCode = tvItemCode.getText().toString();
        String strItemType = tvItemType.getText().toString();
        String strItemName = tvItemName.getText().toString();
        String strItemTarget = tvItemTarget.getText().toString();

        if (checkNetwork()) {
            openFragment(strItemCode, strItemName, strItemType, strItemTarget);
        } else {
            CustomToast.DefaultToast(mActivity, getString(R.string.please_check_network_is_open));
        }
    }

    /**
     * A web type picks a web page fragment tagged WEB; the codes spjk and sslct replace that with
     * the video or flowchart fragment, and any other item opens nothing. The chosen fragment gets
     * code, name and target as arguments and is added over this hidden fragment with a back stack
     * entry; its tag is never the tab tag, so MainActivity's back handling pops it or, for a web
     * page, removes it and shows the main page again.
     */
    void openFragment(String strItemCode, String strItemName, String strItemType, String strItemTarget) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String tag = "";
        if (strItemType.equals("web")) {
            fragment = new WebViewFragment_();
            tag = "WEB";
        }

        if (strItemCode.equals("spjk")) {
            fragment = new VideoMonitorFragment_();
        }

        if (strItemCode.equals("sslct")) {
            fragment = new FlowchartFragment_();
        }

        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ModuleCode", strItemCode);
            bundle.putString("ModuleName", strItemName);
            bundle.putString("ModuleTarget", strItemTarget);
            fragment.setArguments(bundle);
            fragmentTransaction.hide(this).add(R.id.content_frame, fragment, tag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    private boolean checkNetwork() {
        // Passes when either Utility check returns true.
        return Utility.isNetworkConnected(mActivity) || Utility.isWifiEnable(mActivity);
    }

    /**
     * Hidden state drives the shared activity title: the main title when shown, the empty string
     * resource when hidden, e.g. when openFragment hides this fragment. super still runs, so the
     * back button visibility from the base class keeps working.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "onHiddenChanged: ");
        if (!hidden) {
            setTextTitle(R.string.main_title_text);
        } else {
            setTextTitle(R.string.empty);
        }

        super.onHiddenChanged(hidden);
    }

    void setTextTitle(int resId) {
        tvTitle.setText(resId);
    }

    /**
     * Only a non-empty message shows the network toast, and the toast goes through the UI thread
     * because requestData runs in the background.
     */
    @Override
    public void onRestClientExceptionThrown(String errMsg) {
        if(errMsg != null && !errMsg.equals("")) {
            handleRestClientException();
        }
    }

    @UiThread
    void handleRestClientException () {
        Utility.toastNetworkNotAvailable(mActivity);
    }
}
