/*
 * Performs the user account HTTP calls (logout, user lookup, credential login and token-based
 * login renewal) through one RestTemplate that converts bodies only as JSON through Jackson. Every
 * call builds its URL by concatenating rootUrl with a fixed path, so setRootUrl must run before
 * the first request. The instance fields are shared across calls: the template, the root URL and
 * an optional error handler. A NestedRuntimeException from any call goes to the handler installed
 * with setRestErrorHandler, after which the call returns null or simply returns. With no handler
 * installed, the exception is rethrown to the caller.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.content.Context;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.LoginUserInfo;
import cn.com.dranotec.shuizhitongapp.model.Entity.User;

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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class IUserRestClient_
    implements IUserRestClient
{

    /**
     * Optional; while it is null, every request failure is rethrown to the caller instead of being
     * reported here.
     */
    private RestErrorHandler restErrorHandler;
    /**
     * Starts empty and is joined by plain concatenation with each request path.
     */
    private String rootUrl;
    private RestTemplate restTemplate;

    public IUserRestClient_(Context context)
    {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // The default converters are removed, leaving Jackson as the only converter, so bodies in
        // any other content type cannot be read or written.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Request creation is delegated to the factory instance obtained for the given context.
        restTemplate.setRequestFactory(AppRequestFactory_.getInstance_(context));
    }

    public void logout()
    {
        try
        {
            // With no response type, the reply body is not read, so only success or failure of the
            // request matters.
            restTemplate.exchange(rootUrl.concat("/api/logout"), HttpMethod.GET, null, (Class) null);
        }
        catch (NestedRuntimeException nestedRuntimeException)
        {
            // When a handler is installed, the failure is reported and then swallowed, so the
            // caller sees the same plain return as after a successful logout.
            if (restErrorHandler != null)
            {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException);
                return;
            } else
            {
                throw nestedRuntimeException;
            }
        }
    }

    public BaseEntity<User> getUserInfo(String token)
    {
        BaseEntity<User> baseEntity;
        try
        {
            HttpHeaders httpHeaders = new HttpHeaders();
            // Requests JSON explicitly to match the single Jackson converter.
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("token", token);
            baseEntity = restTemplate.exchange(rootUrl.concat("/api/userInfo?access_token={token}"), HttpMethod.GET, requestEntity, new ParameterizedTypeReference<BaseEntity<User>>() {
            }, urlVariables).getBody();
        }
        catch (NestedRuntimeException nestedRuntimeException)
        {
            if (restErrorHandler != null)
            {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException);
                // A null result means the request failed and was reported. A successful call
                // returns the body, which can still carry success=false from the server.
                return null;
            } else
            {
                throw nestedRuntimeException;
            }
        }
        return baseEntity;
    }

    public LoginUserInfo getLoginUserInfo(User user)
    {
        LoginUserInfo loginUserInfo;
        try
        {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // The User itself is the request body, and Jackson serializes its fields as JSON
            // properties.
            HttpEntity<User> requestEntity = new HttpEntity<User>(user, httpHeaders);
            // The reply is mapped straight onto LoginUserInfo, whose data holds the token, expiry
            // and user.
            loginUserInfo = restTemplate.exchange(rootUrl.concat("/api/login"), HttpMethod.POST, requestEntity, LoginUserInfo.class).getBody();
        }
        catch (NestedRuntimeException nestedRuntimeException)
        {
            if (restErrorHandler != null)
            {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException);
                return null;
            } else
            {
                throw nestedRuntimeException;
            }
        }
        return loginUserInfo;
    }

    public LoginUserInfo getNewUserInfo(String token)
    {
        LoginUserInfo loginUserInfo;
        try
        {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // The map stays empty, so the body carries no values and the token travels only in the
            // query string.
            LinkedMultiValueMap<String, Object> parameters = new LinkedMultiValueMap<String, Object>();
            HttpEntity<LinkedMultiValueMap<String, Object>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, Object>>(parameters, httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("token", token);
            // PUT goes to the same /api/login path as the credential login but authenticates with
            // an existing token, and the reply has the same LoginUserInfo shape.
            loginUserInfo = restTemplate.exchange(rootUrl.concat("/api/login?access_token={token}"), HttpMethod.PUT, requestEntity, LoginUserInfo.class, urlVariables).getBody();
        }
        catch (NestedRuntimeException nestedRuntimeException)
        {
            if (restErrorHandler != null)
            {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException);
                return null;
            } else
            {
                throw nestedRuntimeException;
            }
        }
        return loginUserInfo;
    }

    /**
     * Applies to every later call of this client; passing null makes failures throw again.
     */
    public void setRestErrorHandler(RestErrorHandler restErrorHandler)
    {
        this.restErrorHandler = restErrorHandler;
    }

    public void setRootUrl(String rootUrl)
    {
        this.rootUrl = rootUrl;
    }

}
