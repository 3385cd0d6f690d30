/*
 * Receives REST client failures, passes the exception message to an optional listener and logs the
 * message whether or not a listener is set. Clients report failures through
 * onRestClientExceptionThrown, and UI code registers through setErrorHandler to receive only the
 * text.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

@EBean
public class RestClientErrorHandler
    implements RestErrorHandler
{
	/**
	 * The listener gets only the message string, never the exception object.
	 */
	public static interface IRestClientError {
		void onRestClientExceptionThrown(String error);
    }
	
	private static final String TAG = "RestClientErrorHandler";
	private IRestClientError mRestClientError;

    public RestClientErrorHandler()
    {
    }

    public void onRestClientExceptionThrown(NestedRuntimeException nestedRuntimeException)
    {
    	// The listener is optional, and when present it runs before the log entry is written.
    	if (mRestClientError != null) {
    		mRestClientError.onRestClientExceptionThrown(nestedRuntimeException.getMessage());
    	}
    	
    	// If getMessage() returns null, the string concatenation logs the text "null".
    	Log.e(TAG, "onRestClientExceptionThrown: " + nestedRuntimeException.getMessage());
    }
    
    public void setErrorHandler(IRestClientError restClientError) {
    	mRestClientError = restClientError;
    }
}
