/*
 * Plain holder for a feedback title, contact detail and body text.
 */
package cn.com.dranotec.shuizhitongapp.model.Entity;

public class Feedback
{
	public String Title;
	public String Contact;
	public String Content;
}
