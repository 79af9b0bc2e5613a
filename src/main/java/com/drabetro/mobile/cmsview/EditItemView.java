/*
 * Shows one labelled free-text form field. The isSingle constructor flag picks which of the
 * layout's two EditTexts is used and hides the other. A TextWatcher keeps the answer in the tagged
 * ChoiceCallback (view type 1) equal to the current text after every edit. setActionSignUpField
 * fills the callback's field data, the label and a length hint. getValue reads the EditText
 * directly, separately from the callback.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.SignUpField;
import com.drabetro.mobile.util.AppUtils;

public class EditItemView extends LinearLayout {
    private EditText editText;
    private TextView nameView;

    private ChoiceCallback params;

    Context context;

    private SignUpField actionSignUpField;

    public SignUpField getActionSignUpField() {
        return actionSignUpField;
    }

    public EditItemView(Context c, AttributeSet attrs,boolean isSingle) {
        super(c, attrs);
        context = c;
        params = new ChoiceCallback();
        params.setViewType(1);
        setOrientation(LinearLayout.VERTICAL);
        View v = LayoutInflater.from(c).inflate(
                R.layout.drabetro_editview, null, true);
        nameView = (TextView) v.findViewById(R.id.drabetro_et_name);
        // The layout holds both a single-line and a multi-line field. Only the chosen one is kept
        // in editText, and it is made visible whatever its layout default.
        if (isSingle) {
            editText = (EditText) v.findViewById(R.id.drabetro_et_signle);
            v.findViewById(R.id.drabetro_et_mult).setVisibility(View.GONE);
        } else {
            editText = (EditText) v.findViewById(R.id.drabetro_et_mult);
            v.findViewById(R.id.drabetro_et_signle).setVisibility(View.GONE);
        }
        editText.setVisibility(View.VISIBLE);
        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        addView(v);
        this.setTag(params);
        // Only afterTextChanged does any work, so the answer is refreshed once per change,
        // including changes made by setText.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When AppUtils.isEmpty reports the text empty, the answer is reset to an empty
                // string instead of keeping the last value.
                if (!AppUtils.isEmpty(s.toString())) {
                    params.setAnswer(s.toString());
                } else {
                    params.setAnswer("");
                }

            }
        });

    }

    public EditItemView(Context context, boolean isSingle) {
        this(context, null, isSingle);
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public void setActionSignUpField(SignUpField actionSignUpField) {
        this.actionSignUpField = actionSignUpField;
        // A required flag of 1 colours the bracketed part of the MustWrite suffix red; that string
        // must contain "(" and ")".
        if (actionSignUpField.getRequired() == 1) {
            String label = actionSignUpField.getName() + context.getString(R.string.MustWrite);
            SpannableStringBuilder ss = new SpannableStringBuilder(label);
            int start = label.lastIndexOf("(");
            int end = label.lastIndexOf(")");
            ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
            ss.setSpan(fs, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            nameView.setText(ss);
        } else {
            nameView.setText(actionSignUpField.getName() + context.getString(R.string.ChooseWrite));
        }
        // The hint appears only for a positive max length; for example, 50 gives "50" followed by
        // the fixed suffix.
        if (actionSignUpField.getMaxLength() > 0) {
            editText.setHint(actionSignUpField.getMaxLength() + "字以内");
        }
        // Unlike the image view, no limit is copied into the callback.
        params.setFieldId(actionSignUpField.getFieldId());
        params.setFieldType(actionSignUpField.getFieldType());
        params.setRequired(actionSignUpField.getRequired());
        params.setMaxLength(actionSignUpField.getMaxLength());
        params.setName(actionSignUpField.getName());

    }
}
