/*
 * Response envelope pairing a typed payload with a code, message and success flag.
 */
package cn.com.dranotec.shuizhitongapp.model.Entity;

public class BaseEntity<T> {
	public String code;
	public T data;
	public String message;
	public boolean success;
}
