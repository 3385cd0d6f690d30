/*
 * Builds AppRequestFactory objects tied to a Context. Both construction and rebind run init_,
 * which calls afterInject and reapplies the timeouts.
 */
package cn.com.dranotec.shuizhitongapp.model;

import android.content.Context;

public final class AppRequestFactory_ extends AppRequestFactory {
  private Context context_;

  private AppRequestFactory_(Context context) {
    context_ = context;
    init_();
  }

  public static AppRequestFactory_ getInstance_(Context context) {
    // Returns a new instance on every call; nothing is cached.
    return new AppRequestFactory_(context);
  }

  private void init_() {
    afterInject();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
