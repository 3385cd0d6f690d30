/*
 * Fetches the video list over a RestTemplate that converts bodies only as JSON through Jackson.
 * getVideoInfo joins rootUrl with the list path, fills the token into the query string and returns
 * the decoded BaseEntity of videos. A NestedRuntimeException goes to the handler installed with
 * setRestErrorHandler and then yields null. With no handler installed, the exception is rethrown.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.content.Context;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Video;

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

public final class IVideoRestClient_
    implements IVideoRestClient
{

    private RestErrorHandler restErrorHandler;
    private String rootUrl;
    private RestTemplate restTemplate;

    public IVideoRestClient_(Context context)
    {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // Jackson is left as the only converter, so the reply must be JSON to be read.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.setRequestFactory(AppRequestFactory_.getInstance_(context));
    }

    public BaseEntity<List<Video>> getVideoInfo(String token)
    {
        BaseEntity<List<Video>> baseEntity;
        try
        {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("token", token);
            baseEntity = restTemplate.exchange(rootUrl.concat("/data/media/list?access_token={token}"), HttpMethod.GET, requestEntity, new ParameterizedTypeReference<BaseEntity<List<Video>>>() {
            }, urlVariables).getBody();
        }
        catch (NestedRuntimeException nestedRuntimeException)
        {
            // A null return therefore means the request failed and was already reported to the
            // handler.
            if (restErrorHandler != null)
            {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException);
                return null;
            } else
            {
                throw nestedRuntimeException;
            }
        }
        return baseEntity;
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler)
    {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * Plain concatenation with the path, so a trailing slash produces a double slash.
     */
    public void setRootUrl(String rootUrl)
    {
        this.rootUrl = rootUrl;
    }

}
