/*
 * Serializable base that gives list items such as Video and Flowchart an int id.
 */
package cn.com.dranotec.shuizhitongapp.model.Entity;

import java.io.Serializable;

public abstract class DataEntity implements Serializable
{
	public int id;
}
