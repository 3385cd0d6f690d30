/*
 * Implements IAlarmRestClient on top of a Spring RestTemplate. The constructor sets Jackson as the
 * only converter and installs the timeout factory. setRootUrl and setRestErrorHandler store state
 * that getLastMessage reads when it sends its GET. When the request throws, the exception either
 * goes to the handler, in which case null is returned, or is rethrown.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.content.Context;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Message;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class IAlarmRestClient_ implements IAlarmRestClient {
    /**
     * Stays null until setRestErrorHandler is called, and while it is null, request exceptions are
     * rethrown to the caller.
     */
    private RestErrorHandler restErrorHandler;

    /**
     * Empty until setRootUrl is called, so before that the request URL is only the relative path.
     */
    private String rootUrl = "";

    private RestTemplate restTemplate;

    public IAlarmRestClient_(Context context) {
        restTemplate = new RestTemplate();
        // Clearing the default converters leaves Jackson as the only one, so response bodies must
        // be JSON.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.setRequestFactory(AppRequestFactory_.getInstance_(context));
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public BaseEntity<Message> getLastMessage(String token) {
        BaseEntity<Message> result_ = null;
        try {
            final HttpHeaders headers_ = new HttpHeaders();
            headers_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // RestTemplate substitutes this value for the {token} placeholder when it expands the
            // URL.
            urlVariables_.put("token",token);
            // The anonymous ParameterizedTypeReference keeps the generic type at runtime, so
            // Jackson builds BaseEntity<Message> rather than plain maps.
            result_ = restTemplate.exchange(rootUrl.concat("/data/alarm/global?access_token={token}"),HttpMethod.GET,requestEntity_,new ParameterizedTypeReference<BaseEntity<Message>>() {},urlVariables_).getBody();
        } catch (NestedRuntimeException e_) {
            // When a handler is set, the exception is passed to it and result_ remains null.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e_);
            } else {
                throw e_;
            }
        }
        return result_;
    }
}
