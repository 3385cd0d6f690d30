/*
 * Video list item with a code, name, poster string and in-memory Bitmap thumbnail.
 */
package cn.com.dranotec.shuizhitongapp.model.Entity;

import android.graphics.Bitmap;

public class Video extends DataEntity
{
	public String code;
	public String name;
	public String poster;
	public Bitmap thumbnail;
}
