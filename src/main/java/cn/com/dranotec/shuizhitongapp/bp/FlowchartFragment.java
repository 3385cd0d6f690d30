/*
 * Shows a list of flowcharts fetched from the server and opens the tapped one in a detail screen.
 * After injection, the REST client is wired to an error handler that calls back into this
 * fragment. Once the views exist, a loading dialog is shown, an empty adapter is attached and a
 * background request starts. Thumbnails for the reply are downloaded on the background thread, and
 * then the items are added to the adapter on the UI thread. An unsuccessful reply, a null reply or
 * a thrown REST exception each ends in a toast, and the dialog is dismissed.
 */
package cn.com.dranotec.shuizhitongapp.bp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.ApplicationExtension;
import cn.com.dranotec.shuizhitongapp.R;
import cn.com.dranotec.shuizhitongapp.common.BitmapUtils;
import cn.com.dranotec.shuizhitongapp.common.ListBaseAdapter;
import cn.com.dranotec.shuizhitongapp.common.Utility;
import cn.com.dranotec.shuizhitongapp.components.CustomLoadingDialog;
import cn.com.dranotec.shuizhitongapp.components.CustomToast;
import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Flowchart;
import cn.com.dranotec.shuizhitongapp.model.IFlowchartRestClient;
import cn.com.dranotec.shuizhitongapp.model.RestClientErrorHandler;

import com.cundong.recyclerview.CustRecyclerView;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.interfaces.OnItemClickLitener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

/**
 * 拓扑图列表
 */
@EFragment(R.layout.fragment_flowchart)
public class FlowchartFragment extends Fragment implements RestClientErrorHandler.IRestClientError {

    final private static String TAG = "FlowchartFragment";
    @ViewById(R.id.CustRecyclerViewFlowchart)
    CustRecyclerView mRecyclerView;
    @App
    ApplicationExtension application;
    /**
     * Created in showLoadingDialog and dismissed after the data reply or on a REST exception; both
     * dismissal paths first check that it is non-null and still showing.
     */
    CustomLoadingDialog m_pDialog;
    Activity mActivity;
    private int mTotalNum = 0;
    private final int REQUEST_COUNT = 20; // 每次拉取的数量
    /**
     * Running count of items added to the adapter; it starts at the size of the initial list,
     * which is zero, and grows by each batch in addItems.
     */
    private int mCurrentCounter = 0; // 当前的Counter

    private DataAdapter mDataAdapter = null;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    @RestService
    IFlowchartRestClient mFlowchartRestClient;
    @Bean
    RestClientErrorHandler mRestErrorHandler;

    public FlowchartFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @AfterInject
    void afterInject() {
        // Registers this fragment as the callback, so REST exceptions reach
        // onRestClientExceptionThrown.
        mRestErrorHandler.setErrorHandler(this);
        mFlowchartRestClient.setRestErrorHandler(mRestErrorHandler);
        // Every request from this client goes to this root URL, while thumbnail URLs in
        // handleDataReturned use the application's own root URL.
        mFlowchartRestClient.setRootUrl("http://api.example:3080");
    }


    @AfterViews
    void initPage() {

        showLoadingDialog();

        Bundle bundle = getArguments();

        // A null arguments bundle or a missing txtTitle view throws here; the exception is only
        // printed, so the list setup below still runs.
        try {
            TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(bundle.getString("ModuleName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter starts empty, and items arrive only through fillData, so mCurrentCounter is
        // zero here.
        List<Flowchart> testList = new ArrayList<Flowchart>();
        mCurrentCounter = testList.size();

        //init dataAdapter
        mDataAdapter = new DataAdapter(getActivity());
        mDataAdapter.addAll(testList);

        //init RecyclerViewAdapter
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(getActivity(),
                mDataAdapter);
        // The header/footer wrapper is what the RecyclerView displays and what must be notified,
        // while the inner DataAdapter holds the items.
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView
                .setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置上拉刷新步进的样式
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mHeaderAndFooterRecyclerViewAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The click position is used directly as an index into the adapter's list.
                Flowchart flowchart = mDataAdapter.getDataList().get(position);

                // Starts the generated AndroidAnnotations subclass so injection runs in the target
                // activity; "Code" and "Name" are the extras FlowchartShowActivity reads.
                Intent intent = new Intent(getActivity(), FlowchartShowActivity_.class);
                intent.putExtra("Code", flowchart.code);
                intent.putExtra("Name", flowchart.name);
                getActivity().startActivity(intent);

            }

            @Override
            public void onItemLongClick(View itemView, int position) {
            }
        });

        //向服务器发出请求
        requestData();
    }

    /**
     * 加载数据提示框
     */
    void showLoadingDialog() {
        m_pDialog = new CustomLoadingDialog(mActivity, R.style.ShadowDialog, application.getString(R.string.be_loading));
        // Cancelling the dialog pops the back stack and leaves this screen; the request already
        // started is not stopped.
        m_pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //获取取消
                FlowchartFragment.this.getFragmentManager().popBackStack();
            }
        });
        m_pDialog.show();

    }

    /**
     * Runs off the UI thread because the REST call blocks; the application's token is sent with
     * the request.
     */
    @Background
    void requestData() {
        String lStrToken = application.getToken();

        //拓扑图目录
        BaseEntity<List<Flowchart>> lReturnedInfo = mFlowchartRestClient.getFlowchartInfo(lStrToken);
        handleDataReturned(lReturnedInfo);
    }

    /**
     * Also runs in the background, because each item's thumbnail is fetched synchronously before
     * the list is shown.
     */
    @Background
    void handleDataReturned(BaseEntity<List<Flowchart>> lReturnedInfo) {
        // Scheduled first so that the dialog closes on every path below, whether success or
        // failure.
        hideLoadingDialog();
        if (lReturnedInfo != null) {
            if (lReturnedInfo.success) {
                //下载图片
                for (Flowchart flowchart : lReturnedInfo.data) {
                    String urlImage = application.getRootUrl() + Utility.getEncodedImageUrl(flowchart.poster);
                    flowchart.thumbnail = BitmapUtils.loadBitmap(urlImage);
                }

                // Items reach the UI thread only after every thumbnail has been attempted, so the
                // whole list appears at once.
                fillData(lReturnedInfo.data);

            } else {
                // The server reported failure, so its own message becomes the toast.
                showToast(lReturnedInfo.message);
            }
        } else {
            showToast(getString(R.string.network_not_work_or_service_not_response));
        }
    }

    @UiThread
    void showToast(String prompt) {
        CustomToast.DefaultToast(mActivity, prompt);
    }

    /**
     * Must run on the UI thread because it changes the adapter and notifies the RecyclerView.
     */
    @UiThread
    void fillData(List<Flowchart> aRes) {
        // 设置总数
        mTotalNum = aRes.size();
        // Items are appended, not replaced, so a second call would add to the existing list.
        addItems(aRes);
        notifyDataSetChanged();

    }

    /**
     * Notifies the wrapper rather than DataAdapter, because the wrapper is the adapter attached to
     * the RecyclerView.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * 把从服务器获取并解析出来的数据插入到列表中
     */
    private void addItems(List<Flowchart> list) {
        mDataAdapter.addAll(list);
        // For example, starting at 0 with a reply of 12 items, the counter becomes 12.
        mCurrentCounter += list.size();
    }

    /**
     * The Handler is created on the UI thread, so the dismissal runs there 500 ms later.
     */
    @UiThread
    void hideLoadingDialog() {
        // To dismiss the dialog
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null and isShowing check turns a repeated dismissal, such as one after
                // handleRestClientException already closed the dialog, into a no-op.
                if (m_pDialog != null && m_pDialog.isShowing())
                    m_pDialog.dismiss();

            }
        }, 500);
    }

    /**
     * Keeps Flowchart items in the inherited mDataList and binds each one to the thumbnail and
     * name views of list_item.
     */
    private class DataAdapter extends ListBaseAdapter<Flowchart> {

        private LayoutInflater mLayoutInflater;

        public DataAdapter(Context context) {

            mLayoutInflater = LayoutInflater.from(context);
            // Fills the context field inherited from ListBaseAdapter.
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.list_item,
                    parent, false));

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Flowchart dataToModify = mDataList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // The bitmap was already downloaded in handleDataReturned, so binding does no network
            // work.
            viewHolder.ivThumbnail.setImageBitmap(dataToModify.thumbnail);
            viewHolder.info_text.setText(dataToModify.name);
        }


        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivThumbnail;
            private TextView info_text;

            public ViewHolder(View itemView) {
                super(itemView);
                ivThumbnail = (ImageView) itemView.findViewById(R.id.ivThumbnail);
                info_text = (TextView) itemView.findViewById(R.id.info_text);
            }
        }
    }


    /**
     * HTTP请求异常时的回调函数
     *
     * @param ex 异常信息
     */
    @Override
    public void onRestClientExceptionThrown(String ex) {
        // Null or empty messages are ignored and leave the dialog and the screen as they are.
        if (null == ex || ex.equals(""))
            return;
        handleRestClientException();

    }

    /**
     * Posted to the UI thread because it touches the dialog and shows a toast; unlike
     * hideLoadingDialog, it dismisses at once with no 500 ms delay.
     */
    @UiThread
    void handleRestClientException() {
        // To dismiss the dialog
        if (m_pDialog != null && m_pDialog.isShowing())
            m_pDialog.dismiss();

        CustomToast.DefaultToast(mActivity, getString(R.string.network_not_work_or_service_not_response));
    }
}
