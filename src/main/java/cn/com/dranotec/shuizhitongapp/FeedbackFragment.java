/*
 * Feedback form. Submit requires non-empty title and content, asks for confirmation, then posts
 * the feedback with the stored token on a background thread. The result returns on the UI thread
 * and shows either a thanks dialog, which leaves via the activity's back button, or a failure
 * prompt. REST client errors arrive through RestClientErrorHandler and show a network toast. The
 * title, submit and back views belong to the hosting activity, not to this fragment's layout.
 */
package cn.com.dranotec.shuizhitongapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranotec.shuizhitongapp.common.Utility;
import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Feedback;
import cn.com.dranotec.shuizhitongapp.model.IFeedbackRestClient;
import cn.com.dranotec.shuizhitongapp.model.RestClientErrorHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_feedback)
public class FeedbackFragment extends Fragment implements RestClientErrorHandler.IRestClientError  {

	@App
	ApplicationExtension application;
	
	private static final String TAG = "FeedbackFragment";
	@AfterViews
	void initPage() {
		// These views are looked up in the activity, so the host layout must contain txtTitle,
		// llSubmit and llBack.
		TextView txtTitle = (TextView) mActivity.findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.my_center_feedback));
		
		llSubmit = (LinearLayout)mActivity.findViewById(R.id.llSubmit);
        llSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed values are kept in fields because submitFeedback, started later from the
				// confirm dialog, reads them there. For example, a title of "  " becomes "" and
				// triggers the prompt.
				title = etTitle.getText().toString().trim();
				content = etContent.getText().toString().trim();
				contact = etContact.getText().toString().trim();
				
				//验证标题和内容是否为空
				if (title.equals("") || content.equals("")) {
					showPromptDialog(getString(R.string.feedback_prompt_input_title_content), R.string.back_re_edit);
				} else {
					showConfirmDialog(getString(R.string.feedback_prompt_confirm));
				}
			}
		});
        
        llBack = (LinearLayout)mActivity.findViewById(R.id.llBack);
        
        //点亮等待输入状态
        etTitle.requestFocus();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// mActivity is set before anything else and is used by initPage and by every dialog.
    	mActivity = getActivity();
		super.onCreate(savedInstanceState);
    }
	
	@Override  
	public void onPause()
	{
		// The shared submit button is hidden while this fragment is paused and shown again on
		// resume, so it appears only while the form is active.
		llSubmit.setVisibility(View.GONE);
	    super.onPause();
	}
	
	@Override  
	public void onResume()
	{  
		llSubmit.setVisibility(View.VISIBLE);
	    super.onResume();
	}
	
	@ViewById
	EditText etTitle;
	@ViewById
	EditText etContent;
	@ViewById
	EditText etContact;
	LinearLayout llSubmit;
	LinearLayout llBack;
	
    private Activity mActivity;
	
	private void showPromptDialog(String msg, int closeButtonTextId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.prompt).setMessage(msg).setIcon(R.drawable.logo_small);
		builder.setPositiveButton(closeButtonTextId, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// A non-cancelable dialog forces the user to close it with its button.
		builder.setCancelable(false);
		builder.show();
    }
	
	private void showConfirmDialog(String msg) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.prompt).setMessage(msg).setIcon(R.drawable.logo_small);
		//Yes
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
		{  
            @Override  
            public void onClick(DialogInterface dialog, int which)
            {
            	dialog.dismiss(); 
        		submitFeedback();
            }  
        });  
		//Cancel
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
		{  
            @Override  
            public void onClick(DialogInterface dialog, int which)
            {
            	dialog.dismiss(); 
            }  
        });
		builder.setCancelable(false);
        builder.show();
	}
	
	private void showResultDialog(String msg) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.prompt).setMessage(msg).setIcon(R.drawable.logo_small);
		builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener()
		{  
            @Override  
            public void onClick(DialogInterface dialog, int which)
            {
            	dialog.dismiss(); 
        		// Leaves the page by simulating a click on the activity's back button, reusing
        		// whatever handler that button has.
        		returnPreviousPage();
            }  
        });
		builder.setCancelable(false);
        builder.show();
	}
	
	@Bean
	RestClientErrorHandler mRestErrorHandler;

	@AfterInject
	void afterInject() {
		// @AfterInject runs once the bean and REST service are injected, before views, so the
		// client is configured before any click can submit.
		mRestErrorHandler.setErrorHandler(this);
		mFeedbackRestClient.setRestErrorHandler(mRestErrorHandler);
		mFeedbackRestClient.setRootUrl("http://app-server.example:3080");
	}
	
	@RestService
	IFeedbackRestClient mFeedbackRestClient;
	
	private String title;
	private String content;
	private String contact;
	
	@Background
	void submitFeedback() {
		Feedback feedback = new Feedback();
		feedback.Title = title;
		feedback.Content = content;
		feedback.Contact = contact;
		
		BaseEntity result = mFeedbackRestClient.submitFeedback(feedback, application.getToken());
		
		handleResultReturn(result);
	}
	
	@UiThread
	void handleResultReturn(BaseEntity result) {
		// The three checks are mutually exclusive. Success shows thanks; failure logs the server
		// message; null logs that case. Both failure paths show the same network prompt.
		if (result != null && result.success) {
			String msg = getString(R.string.feedback_prompt_thank);
			showResultDialog(msg);
		}
		
		if (result != null && !result.success) {
			Log.e(TAG, "handleResultReturn: " + result.message);
			String msg = getString(R.string.submit_fail) + 
					getString(R.string.network_not_work_or_service_not_response);
			showPromptDialog(msg, R.string.close);
		}
		
		if (null == result) {
			Log.e(TAG, "handleResultReturn: result=null");
			String msg = getString(R.string.submit_fail) + 
					getString(R.string.network_not_work_or_service_not_response);
			showPromptDialog(msg, R.string.close);
		}
	}
	
	void returnPreviousPage() {
		//退出按钮
		llBack.performClick();
	}
	
    @Override
    public void onRestClientExceptionThrown(String errorMsg) {
    	// Null or empty messages are ignored. Any other message leads to the toast, which
    	// handleRestClientException shows on the UI thread.
    	if (errorMsg != null && !errorMsg.equals("")) {
    		handleRestClientException();
    	}
    }
    
    @UiThread
    void handleRestClientException() {
		Utility.toastNetworkNotAvailable(mActivity);
    }
}
