/*
 * Holds what one waterfall cell carries: the list item it shows, its title, its width in pixels
 * and an index. The type field is fixed at 1.
 */
package com.drabetro.mobile.group;

import com.drabetro.mobile.model.DrabeTroListItem;

public class FlowTag {
	public final int type = 1;
	private int index;
	private String title;
	private DrabeTroListItem pic;
	private int width;
	public DrabeTroListItem getPic() {
		return pic;
	}
	public void setPic(DrabeTroListItem pic) {
		this.pic = pic;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return width;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
