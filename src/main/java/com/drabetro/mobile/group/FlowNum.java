/*
 * Builds a two-line caption, a 14sp title above a 12sp source line, and forwards taps on the
 * caption to the picture cell given by setLogo, so tapping the caption acts as tapping the
 * picture.
 */
package com.drabetro.mobile.group;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;

/**
 * The caption under a waterfall cell: the group's title and its source; a tap opens the cell.
 */
public class FlowNum extends LinearLayout implements View.OnClickListener {
	private TextView titleView;
	private TextView companyView;
	private FlowView logo;

	public FlowNum(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(4, 4, 4, 8);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setTextColor(getResources().getColor(R.color.color_262626));
		companyView = new TextView(context);
		companyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		companyView.setTextColor(getResources().getColor(R.color.color_999999));
		addView(titleView);
		addView(companyView);
		setOnClickListener(this);
	}

	/**
	 * Only the title comes from the tag; the source line is set separately through
	 * setText_company.
	 */
	public void setFlowTag(FlowTag flowTag) {
		titleView.setText(flowTag.getTitle());
	}

	public void setText_company(String company) {
		companyView.setText(company);
	}

	/** The cell this caption belongs to. */
	public void setLogo(FlowView logo) {
		this.logo = logo;
	}

	@Override
	public void onClick(View v) {
		// setLogo must be called before the first tap, because logo is used here without a null
		// check.
		logo.performClick();
	}
}
