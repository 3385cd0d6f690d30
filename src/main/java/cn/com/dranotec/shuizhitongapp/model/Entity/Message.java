/*
 * Wrapper that holds a single string payload in its data field.
 */
package cn.com.dranotec.shuizhitongapp.model.Entity;

public class Message
{
	public String data;
}
