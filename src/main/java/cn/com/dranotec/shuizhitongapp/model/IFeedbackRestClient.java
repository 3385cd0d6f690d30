/*
 * Declares the call that posts a Feedback object as a JSON body, with the access token in the
 * query string. Jackson does the conversion and AppRequestFactory sets the timeouts.
 */
package cn.com.dranotec.shuizhitongapp.model;

import cn.com.dranotec.shuizhitongapp.model.Entity.BaseEntity;
import cn.com.dranotec.shuizhitongapp.model.Entity.Feedback;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(converters = {MappingJackson2HttpMessageConverter.class},requestFactory = AppRequestFactory.class)

public interface IFeedbackRestClient extends RestClientErrorHandling {
        // Must be called before submitFeedback, because the POST path is appended to this root.
        void setRootUrl(String rootUrl);

        // The return type is raw BaseEntity, so the response is not bound to a specific payload
        // type.
        @Accept("application/json")
        @Post("/api/v1/ProblemFK?access_token={token}")
        BaseEntity submitFeedback(@Body Feedback feedback, @Path String token);

    }
