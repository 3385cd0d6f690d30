/*
 * Implements IFlowchartRestClient with a Jackson-only RestTemplate and the shared timeout factory.
 * setRootUrl and setRestErrorHandler store state that getFlowchartInfo reads when it issues its
 * GET. A failed request either goes to the handler, in which case null is returned, or the
 * exception is rethrown.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.content.Context;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Flowchart;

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

public final class IFlowchartRestClient_ implements IFlowchartRestClient {
    private RestErrorHandler restErrorHandler;

    /**
     * Empty until setRootUrl is called, so before that the request goes to the bare relative path.
     */
    private String rootUrl = "";

    private RestTemplate restTemplate;

    public IFlowchartRestClient_(Context context) {
        restTemplate = new RestTemplate();
        // Only the Jackson converter stays after clearing, so any response that is not JSON cannot
        // be decoded.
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

    /**
     * The Accept header asks for JSON, and the token is passed as a URL variable, not joined into
     * the string.
     */
    public BaseEntity<List<Flowchart>> getFlowchartInfo(String token) {
        BaseEntity<List<Flowchart>> result_ = null;
        try {
            final HttpHeaders headers_ = new HttpHeaders();
            headers_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("token", token);
            // The type reference keeps List<Flowchart> inside BaseEntity, so the list elements are
            // decoded as Flowchart and not as maps.
            result_ = restTemplate.exchange(rootUrl.concat("/data/graph/list?access_token={token}"), HttpMethod.GET, requestEntity_, new ParameterizedTypeReference<BaseEntity<List<Flowchart>>>() {}, urlVariables_).getBody();
        } catch (NestedRuntimeException e_) {
            // A set handler receives the exception, and the method then falls through and returns
            // null.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e_);
            } else {
                throw e_;
            }
        }
        // Null only when a handler took an exception; otherwise it is whatever body the server
        // returned.
        return result_;
    }

}
