/*
 * User account record with email, string id, password and username fields.
 */
package cn.com.dranotec.shuizhitongapp.model.Entity;

public class User
{
	public String email;
	public String id;
	public String password;
	public String username;
}
