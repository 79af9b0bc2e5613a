package com.drabetro.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;

/**
 * A picture cell of the waterfall: its picture is loaded and freed as the cell enters or leaves
 * the band around the visible area; a tap opens the picture group.
 */
public class FlowView extends ImageView implements View.OnClickListener {
	private int rowIndex;
	private int columnIndex;
	private FlowTag flowTag;

	public FlowView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		setOnClickListener(this);
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	/** Shows the picture through the app's image loader (cached in memory and on disk). */
	public void loadImage() {
		AppUtils.displayImage(AppUtils.getImageLoader(), flowTag.getPic().getImagePath(), this,
				AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
	}

	/** Frees the picture of a cell that left the band; loadImage shows it again. */
	public void recycle() {
		// Cancels a pending load first, so a late result cannot refill the view after it is
		// cleared.
		AppUtils.getImageLoader().cancelDisplayTask(this);
		setImageDrawable(null);
	}

	/** First showing of a new cell. */
	public void start() {
		loadImage();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("contentid", flowTag.getPic().getContentId());
		// putExtra accepts the item itself, so DrabeTroListItem must be Serializable or
		// Parcelable.
		intent.putExtra("mDrabeTroItemBase", flowTag.getPic());
		ShareNavUtils.openDetailByType(getContext(), intent, 2);
		// The cast needs the cell to have been built with an Activity context, as addFlowItem
		// does.
		ShareNavUtils.applyTransition((Activity) getContext(), 0);
	}
}
