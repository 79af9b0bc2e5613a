/*
 * Wraps a labelled image picker for one form field. Construction inflates the layout and tags the
 * view with a ChoiceCallback of view type 2, so code that holds only the View can read the field's
 * answer through getTag(). setActionSignUpField copies the field's metadata into that callback and
 * builds the label, and setImagePath stores the chosen path both locally and as the callback's
 * answer. The image and delete ImageViews are exposed for the caller to wire up; this class
 * attaches no listeners to them.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.SignUpField;

public class DrabeTroImageView extends LinearLayout {

    Context context;
    private TextView nameView;
    private ImageView imageView;
    private ImageView deleteView;


    private SignUpField actionSignUpField;

    private ChoiceCallback params;

    //是否已选择图片
    private boolean hasImage;
    private String imagePath;

    public DrabeTroImageView(Context c) {
        this(c, null);
    }

    public DrabeTroImageView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        params = new ChoiceCallback();
        params.setViewType(2);

        setOrientation(LinearLayout.VERTICAL);
        View v = LayoutInflater.from(c).inflate(R.layout.drabetro_imageview, null, true);

        nameView = (TextView) v.findViewById(R.id.drabetro_imageview_name);
        imageView = (ImageView) v.findViewById(R.id.drabetro_upimage);
        deleteView = (ImageView) v.findViewById(R.id.drabetro_upimage_delete);

        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(v);
        // The tag is the same ChoiceCallback instance that setActionSignUpField and setImagePath
        // fill later, so readers of the tag see those updates without re-tagging.
        this.setTag(params);
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public SignUpField getActionSignUpField() {
        return actionSignUpField;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getImageViewDel() {
        return deleteView;
    }

    /**
     * Call this before reading field data from the tagged callback; until then the callback holds
     * only the view type. A null field throws NullPointerException.
     */
    public void setActionSignUpField(SignUpField actionSignUpField) {
        this.actionSignUpField = actionSignUpField;
        // A required flag of 1 gets the MustWrite suffix with its bracketed part in red; any other
        // value gets the ChooseWrite suffix without colour.
        if (actionSignUpField.getRequired() == 1) {
            String label = actionSignUpField.getName() + context.getString(R.string.MustWrite);
            SpannableStringBuilder ss = new SpannableStringBuilder(label);
            // The span covers the last bracketed part of the label, brackets included. The
            // MustWrite string must contain both "(" and ")", or the span indices are invalid.
            int start = label.lastIndexOf("(");
            int end = label.lastIndexOf(")");
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
            ss.setSpan(fcs, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            nameView.setText(ss);
        } else {
            nameView.setText(actionSignUpField.getName() + context.getString(R.string.ChooseWrite));
        }
        params.setFieldId(actionSignUpField.getFieldId());
        params.setFieldType(actionSignUpField.getFieldType());
        params.setRequired(actionSignUpField.getRequired());
        params.setMaxLength(actionSignUpField.getMaxLength());
        params.setName(actionSignUpField.getName());
        // A zero limit leaves the callback's existing limit unchanged.
        if (actionSignUpField.getLimit() != 0) {
            params.setLimit(actionSignUpField.getLimit());
        }
        params.setName(actionSignUpField.getName());
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setImagePath(String imagePath) {
        // The callback answer and the local path are always set together, so they stay identical.
        params.setAnswer(imagePath);
        this.imagePath = imagePath;
    }
}
