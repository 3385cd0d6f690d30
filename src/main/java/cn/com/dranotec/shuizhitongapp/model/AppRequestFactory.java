/*
 * Request factory shared by the REST clients, giving every connection a 10-second read timeout and
 * a 10-second connect timeout.
 */
package cn.com.dranotec.shuizhitongapp.model;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * 请求设置
 */
@EBean
public class AppRequestFactory extends SimpleClientHttpRequestFactory {

    @AfterInject
    void afterInject() {
        // Both values are in milliseconds: 10000 ms is 10 s.
        setReadTimeout(10000);
        setConnectTimeout(10000);
    }
}
