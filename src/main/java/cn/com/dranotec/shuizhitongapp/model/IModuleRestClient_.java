/*
 * Implements IModuleRestClient with a Jackson-only RestTemplate and the shared timeout factory.
 * getModuleInfo joins the stored root URL and the path, fills in the token, and decodes the reply.
 * Exceptions go to the stored error handler when one is set, and the method then returns null;
 * otherwise they are rethrown.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.content.Context;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final  class IModuleRestClient_ implements IModuleRestClient {
    private RestErrorHandler restErrorHandler;

    /**
     * Empty until setRootUrl is called, in which case only the relative path is requested.
     */
    private String rootUrl = "";

    private RestTemplate restTemplate;

    //构造函数
    public IModuleRestClient_(Context context) {
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // The factory from getInstance_ is new for this client and applies 10-second read and
        // connect timeouts.
        restTemplate.setRequestFactory(AppRequestFactory_.getInstance_(context));
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * Sends a GET that asks for JSON, with the token in the access_token query parameter.
     */
    public BaseEntity<List<HashMap<String, Object>>> getModuleInfo(String token) {
        BaseEntity<List<HashMap<String, Object>>> result_ = null;
        try {
            final HttpHeaders headers_ = new HttpHeaders();
            headers_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("token",token);
            // The type reference keeps the nested generic types, so each list element is decoded
            // as a HashMap<String, Object>.
            result_ = restTemplate.exchange(rootUrl.concat("/data/modules?access_token={token}"),HttpMethod.GET,requestEntity_,new ParameterizedTypeReference<BaseEntity<List<HashMap<String, Object>>>>() {},urlVariables_).getBody();
        } catch (NestedRuntimeException e_) {
            // When a handler is set it takes the exception, and result_ stays null.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e_);
            } else {
                throw e_;
            }
        }
        // Null when a handled exception occurred; otherwise it is the decoded body.
        return result_;
    }
}
