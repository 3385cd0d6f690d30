/*
 * Declares the video list call as a GET of /data/media/list with the access token in the query
 * string, answered with JSON wrapped in BaseEntity. The annotation selects Jackson as the only
 * converter and AppRequestFactory for requests. Error-handler support comes from the extended
 * interface.
 */
package cn.com.dranotec.shuizhitongapp.model;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Video;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest (converters = {MappingJackson2HttpMessageConverter.class}, requestFactory = AppRequestFactory.class)
public interface IVideoRestClient extends RestClientErrorHandling
{
	// {token} is bound to the @Path parameter of the same name.
	@Get("/data/media/list?access_token={token}")
	@Accept("application/json")
	BaseEntity<List<Video>> getVideoInfo(@Path String token);

	// Base joined in front of the path above; it must be set before calling getVideoInfo.
	void setRootUrl(String rootUrl);
}
