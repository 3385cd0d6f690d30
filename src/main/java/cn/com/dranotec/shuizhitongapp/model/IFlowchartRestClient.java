/*
 * Declares the GET that returns the list of flowcharts as JSON, converted by Jackson with
 * AppRequestFactory timeouts. The root URL must be set first, because the path is appended to it.
 */
package cn.com.dranotec.shuizhitongapp.model;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Flowchart;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(converters = {MappingJackson2HttpMessageConverter.class},requestFactory = AppRequestFactory.class)
public interface IFlowchartRestClient extends RestClientErrorHandling {
    void setRootUrl(String rootUrl);//设置url
    // The token goes into the access_token query parameter. The response is a BaseEntity wrapping
    // a list of Flowchart objects.
    @Accept("application/json")
    @Get("/data/graph/list?access_token={token}")
    BaseEntity<List<Flowchart>> getFlowchartInfo(@Path String token);
}
