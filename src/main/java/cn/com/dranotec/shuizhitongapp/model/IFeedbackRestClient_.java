/*
 * Implements IFeedbackRestClient with a RestTemplate that uses only Jackson and has the shared
 * timeout factory. submitFeedback builds the URL from the stored root URL, sends the Feedback as
 * the POST body, and reads the reply. Exceptions go to the stored error handler if one is set;
 * otherwise they are rethrown.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.content.Context;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Feedback;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class IFeedbackRestClient_ implements IFeedbackRestClient {
    private RestErrorHandler restErrorHandler;

    /**
     * Empty until setRootUrl is called, so an unset root leaves only the relative path.
     */
    private String rootUrl = "";

    private RestTemplate restTemplate;

    public IFeedbackRestClient_(Context context) {
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Each client gets its own factory instance, which carries the 10-second read and connect
        // timeouts.
        restTemplate.setRequestFactory(AppRequestFactory_.getInstance_(context));
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * Returns null when the request fails and an error handler has taken the exception.
     */
    public BaseEntity submitFeedback(Feedback feedback, String token) {

        BaseEntity result_ = null;

        try {
            //设置头部与主体
            final HttpHeaders headers_ = new HttpHeaders();
            headers_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            //设置body对象
            HttpEntity<Feedback> requestEntity_ = new HttpEntity<>(feedback, headers_);

            // RestTemplate fills {token} in the URL template from this map.
            HashMap<String, Object> urlVariables_ = new HashMap<>();
            urlVariables_.put("token", token);

            // Jackson serializes the Feedback into the body. BaseEntity.class is a raw type, so
            // any nested data is decoded with Jackson's defaults for untyped values, such as maps
            // and lists.
            result_ = restTemplate.exchange(rootUrl.concat("/api/v1/ProblemFK?access_token={token}"), HttpMethod.POST, requestEntity_, BaseEntity.class, urlVariables_).getBody();

        } catch (final NestedRuntimeException e_) {
            // With a handler present the exception is reported, not rethrown, and result_ stays
            // null.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e_);
            } else {
                throw e_;

            }

        }
        return result_;

    }

}
