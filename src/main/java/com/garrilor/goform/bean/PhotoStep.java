/*
 * Serializable guide step with a title and content. type selects TYPE_LIST, which uses the
 * photoStudios list, or TYPE_TEXT.
 */
package com.garrilor.goform.bean;

import java.io.Serializable;
import java.util.List;

public class PhotoStep implements Serializable{
	
	private static final long serialVersionUID = 456979368633718059L;
	
	public static final int TYPE_LIST = 0;
	public static final int TYPE_TEXT = 1;
	
	public String title;		//标题
	public String content;		//内容
	public int type;			//类型 0 列表  1文本
	public List<PhotoStudio> photoStudios;	//照相馆列表

}
