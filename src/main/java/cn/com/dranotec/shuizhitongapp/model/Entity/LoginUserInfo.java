/*
 * Login response whose data payload carries the token, its expiry text and the user.
 */
package cn.com.dranotec.shuizhitongapp.model.Entity;

public class LoginUserInfo extends BaseEntity<LoginUserInfo.ContentData>
{

	public class ContentData {
		public String expires;
		public String token;
		public User user;
	}
}
