/*
 * Declares the REST call that fetches the latest alarm message. Jackson converts the JSON, and
 * AppRequestFactory applies the timeouts. setRootUrl must be called first, because each path is
 * appended to the root URL.
 */
package cn.com.dranotec.shuizhitongapp.model;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Message;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * 最新的报警信息
 */
@Rest(converters = {MappingJackson2HttpMessageConverter.class},requestFactory = AppRequestFactory.class)
public interface
        IAlarmRestClient extends RestClientErrorHandling {
    void setRootUrl(String rootUrl);//设置url
    // The token fills the access_token query parameter. The JSON response becomes a BaseEntity
    // wrapping a single Message.
    @Accept("application/json")
    @Get("/data/alarm/global?access_token={token}")
    BaseEntity<Message> getLastMessage(@Path String token);
}
