/*
 * getInstance_ creates a new handler on each call and keeps the given context. rebind swaps that
 * context and reruns init_, whose body is empty.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.content.Context;

public final class RestClientErrorHandler_ extends RestClientErrorHandler
{
  private Context context_;

  private RestClientErrorHandler_(Context context) {
    context_ = context;
    init_();
  }

  public static RestClientErrorHandler_ getInstance_(Context context) {
    return new RestClientErrorHandler_(context);
  }

  private void init_() {
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
