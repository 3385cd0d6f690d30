/*
 * Declares the user-account REST calls: login, logout, a token-based PUT to the login path, and
 * fetching user info. All of them use Jackson with the AppRequestFactory timeouts, and each path
 * is appended to the URL given to setRootUrl.
 */
package cn.com.dranotec.shuizhitongapp.model;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.LoginUserInfo;
import cn.com.dranotec.shuizhitongapp.model.Entity.User;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(converters = MappingJackson2HttpMessageConverter.class, requestFactory = AppRequestFactory.class)
public interface IUserRestClient extends RestClientErrorHandling
{

    void setRootUrl(String rootUrl);//设置url

    /**
     * Posts the User as a JSON body without any token. The reply is decoded straight into
     * LoginUserInfo rather than into a BaseEntity wrapper.
     */
    @Accept("application/json")
    @Post("/api/login")
    LoginUserInfo getLoginUserInfo(@Body User user);

    /**
     * This call has no Accept header, no token and a void return, so any response body is ignored.
     */
    @Get("/api/logout")
    void logout();

    /**
     * A PUT to the login path that carries only the token in the query string and sends no body.
     * The reply is decoded into LoginUserInfo.
     */
    @Accept("application/json")
    @Put("/api/login?access_token={token}")
    LoginUserInfo getNewUserInfo(@Path String token);

    /**
     * Unlike the login calls, this reply comes wrapped in a BaseEntity around a single User.
     */
    @Accept("application/json")
    @Get("/api/userInfo?access_token={token}")
    BaseEntity<User> getUserInfo(@Path String token);
}
