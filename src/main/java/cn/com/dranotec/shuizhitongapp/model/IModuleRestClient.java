/*
 * Declares the GET that fetches module information as JSON, converted by Jackson with
 * AppRequestFactory timeouts. The root URL must be set before calling it, because the path is
 * appended to it.
 */
package cn.com.dranotec.shuizhitongapp.model;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(converters = {MappingJackson2HttpMessageConverter.class},requestFactory = AppRequestFactory.class)
public interface IModuleRestClient extends RestClientErrorHandling {
    void setRootUrl(String rootUrl);//设置url
    // Each module comes back as an untyped string-to-object map inside the BaseEntity list, so
    // callers read the fields by key.
    @Accept("application/json")
    @Get("/data/modules?access_token={token}")
    BaseEntity<List<HashMap<String, Object>>> getModuleInfo(@Path String token);
}
