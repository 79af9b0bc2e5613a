/*
 * Shows a choice field as a labelled list with single or multiple selection. The view is tagged
 * with a ChoiceCallback of view type 3. showField fills that callback from the SignUpField, writes
 * the label and installs either SingleChooseAdapter or MultiChoiceAdapter. Both adapters get the
 * same callback, so whatever answer the adapter records is visible to the code that reads the tag.
 * Calling showField again replaces the adapter and drops its selection state.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.ChoiceItem;
import com.drabetro.mobile.model.SignUpField;

import java.util.ArrayList;

public class DrabeTroListView extends LinearLayout {

    Context context;
    private TextView nameView;
    private ListView listView;
    private ArrayList<ChoiceItem> choices;

    private SignUpField actionSignUpField;

    private ChoiceCallback params;

    public DrabeTroListView(Context c) {
        this(c, null);
    }

    public DrabeTroListView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        params = new ChoiceCallback();
        params.setViewType(3);
        setOrientation(LinearLayout.VERTICAL);
        View v = LayoutInflater.from(c).inflate(R.layout.drabetro_listview_combin, null, true);


        nameView = (TextView) v.findViewById(R.id.drabetro_listview_name);
        listView = (ListView) v.findViewById(R.id.drabetro_choiceList);
        listView.setSelector(R.color.transparent);
        // A zero cache colour hint makes the list's scrolling cache transparent, so the parent
        // background shows through while scrolling.
        listView.setCacheColorHint(0);

        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        addView(v);
        this.setTag(params);
    }

    /**
     * itemcount is the most options that may be picked, and 0 means no limit. A non-zero is_radio
     * selects single choice, but only when itemcount is non-zero.
     */
    public void showField(SignUpField signUpField, int itemcount, int is_radio) {
        BaseAdapter adapter;
        boolean isSingle = false;
        this.actionSignUpField = signUpField;

        choices = signUpField.getOptions();
        SpannableStringBuilder ss;
        int start;
        int end;

        // With no limit the cap becomes the option count, so MultiChoiceAdapter never refuses a
        // tap; for 5 options the cap is 5. is_radio is not checked on this branch, so the list is
        // always multi-choice.
        if (itemcount == 0) {//可以选择任意项
            itemcount = choices.size();
            if (signUpField.getRequired() == 1) {
                String label = signUpField.getName() + context.getString(R.string.MustWrite);
                ss = new SpannableStringBuilder(label);
                // Each required label colours its last bracketed part red, brackets included, so
                // the appended resource string must contain "(" and ")".
                start = label.lastIndexOf("(");
                end = label.lastIndexOf(")");
                ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
                ss.setSpan(fs, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                nameView.setText(ss);
            } else {
                nameView.setText(signUpField.getName() + context.getString(R.string.ChooseWrite));
            }
        } else {
            if (is_radio == 0) {//不是单选
                if (signUpField.getRequired() == 1) {
                    // Example: name "Hobbies" with itemcount 3 produces the name, the
                    // MustWriteNumber text, "3" and the Item text, in that order.
                    String label = signUpField.getName() + context.getString(R.string.MustWriteNumber) + itemcount + context.getString(R.string.Item);
                    ss = new SpannableStringBuilder(label);
                    start = label.lastIndexOf("(");
                    end = label.lastIndexOf(")");
                    ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
                    ss.setSpan(fs, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    nameView.setText(ss);
                } else {
                    nameView.setText(signUpField.getName() + context.getString(R.string.ChooseWriteNumber) + itemcount + context.getString(R.string.Item));
                }
            } else {
                // Single-choice labels show no count, but itemcount is still passed to the
                // adapter.
                isSingle = true;
                if (signUpField.getRequired() == 1) {
                    String label = signUpField.getName() + context.getString(R.string.RadioMustWriteNumber);
                    ss = new SpannableStringBuilder(label);
                    start = label.lastIndexOf("(");
                    end = label.lastIndexOf(")");
                    ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
                    ss.setSpan(fs, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    nameView.setText(ss);
                } else {
                    nameView.setText(signUpField.getName() + context.getString(R.string.RadioChooseWriteNumber));
                }
            }

        }

        // Unlike DrabeTroImageView, this method does not copy the field's limit into the callback.
        params.setFieldId(signUpField.getFieldId());
        params.setFieldType(signUpField.getFieldType());
        params.setRequired(signUpField.getRequired());
        params.setMaxLength(signUpField.getMaxLength());
        params.setName(signUpField.getName());

        // The adapter receives the option list, the cap and the shared callback; nothing else in
        // this view tracks the selection.
        if (isSingle) {
            adapter = new SingleChooseAdapter(choices, context, itemcount, params);
            listView.setAdapter(adapter);
        } else {
            adapter = new MultiChoiceAdapter(choices, context, itemcount, params);
            listView.setAdapter(adapter);
        }

    }

    public SignUpField getActionSignUpField() {
        return actionSignUpField;
    }

    public ListView getListView() {
        return listView;
    }
}
