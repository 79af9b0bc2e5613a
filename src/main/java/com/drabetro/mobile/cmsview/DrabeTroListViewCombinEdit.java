/*
 * Presents a choice field as a labelled list whose tag is a ChoiceCallback of view type 4.
 * showField copies the SignUpField into that callback and builds the label from the required flag,
 * the pick limit and the radio flag. It then installs SingleChooseEditAdapter for single choice or
 * MultiChooseEditAdapter otherwise, and hands each adapter the shared callback. Calling showField
 * again replaces the adapter and any selection it held.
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

/**
 * Same layout and label rules as DrabeTroListView, but with the edit adapters and view type 4 in the
 * tagged callback.
 */
public class DrabeTroListViewCombinEdit extends LinearLayout{

    Context context;
    private TextView nameView;
    private ListView listView;
    private ArrayList<ChoiceItem> choices;
    
    private SignUpField actionSignUpField;

    private ChoiceCallback params;

    /**
     * Stays null until a multi-choice field is shown. After a single-choice call it still holds
     * the last multi-choice adapter.
     */
    private MultiChooseEditAdapter editAdapter;
    public DrabeTroListViewCombinEdit(Context c) {
        this(c, null);
    }
    public DrabeTroListViewCombinEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        params = new ChoiceCallback();
        params.setViewType(4);
        setOrientation(LinearLayout.VERTICAL);
        View v = LayoutInflater.from(c).inflate(
                R.layout.drabetro_listview_combin, null, true);


        nameView = (TextView) v.findViewById(R.id.drabetro_listview_name);
        listView = (ListView) v.findViewById(R.id.drabetro_choiceList);
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);
        
        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        this.setTag(params);
        addView(v);
        
    }


    /**
     * itemcount 0 means no cap, and any other value is the most options allowed. is_radio counts
     * only when itemcount is non-zero.
     */
    public void showField(SignUpField signUpField,int itemcount,int is_radio){
        // The option list goes to the adapter as it is, so the rows follow its order.
        choices = signUpField.getOptions();
        BaseAdapter adapter;
        boolean isSingle = false;
        this.actionSignUpField = signUpField;
        // Unlike DrabeTroListView, the callback is filled before the label is built; the adapters
        // are still created after it.
        params.setFieldId(signUpField.getFieldId());
        params.setFieldType(signUpField.getFieldType());
        params.setRequired(signUpField.getRequired());
        params.setMaxLength(signUpField.getMaxLength());
        params.setName(signUpField.getName());
        SpannableStringBuilder ss;
        int start;
        int end;

        if(itemcount == 0){//可以选择任意项
            // Example: 4 options with itemcount 0 give a cap of 4 and a multi-choice list, since
            // this branch never checks is_radio.
            itemcount = choices.size();
            if(signUpField.getRequired() ==1){
                String label = signUpField.getName()+context.getString(R.string.MustWrite);
                ss = new SpannableStringBuilder(label);
                // The red span runs from the last "(" through the last ")", so the appended
                // resource string must contain both.
                start = label.lastIndexOf("(");
                end = label.lastIndexOf(")");
                ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
                ss.setSpan(fs, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                nameView.setText(ss);
            }else{
                nameView.setText(signUpField.getName()+context.getString(R.string.ChooseWrite));
            }
        }else{
            if( is_radio == 0){//不是单选
                if(signUpField.getRequired() ==1){
                    // Example: itemcount 2 produces the name, the MustWriteNumber text, "2" and
                    // the Item text.
                    String label = signUpField.getName()+context.getString(R.string.MustWriteNumber)+itemcount+context.getString(R.string.Item);
                    ss = new SpannableStringBuilder(label);
                    start = label.lastIndexOf("(");
                    end = label.lastIndexOf(")");
                    ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
                    ss.setSpan(fs, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    nameView.setText(ss);
                }else{
                    nameView.setText(signUpField.getName()+context.getString(R.string.ChooseWriteNumber)+itemcount+context.getString(R.string.Item));
                }
            }else{
                // The single-choice label shows no count, but itemcount still reaches the adapter.
                isSingle = true;
                if(signUpField.getRequired() ==1){
                    String label = signUpField.getName()+context.getString(R.string.RadioMustWriteNumber);
                    ss = new SpannableStringBuilder(label);
                    start = label.lastIndexOf("(");
                    end = label.lastIndexOf(")");
                    ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
                    ss.setSpan(fs, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    nameView.setText(ss);
                }else{
                    nameView.setText(signUpField.getName()+context.getString(R.string.RadioChooseWriteNumber));
                }
            }

        }
        // The single-choice adapter is held only in a local variable; the multi-choice adapter is
        // also stored in editAdapter before it is set on the list.
        if(isSingle){
            adapter = new SingleChooseEditAdapter(choices, context, itemcount,params);
            listView.setAdapter(adapter);
        }else{
            editAdapter = new MultiChooseEditAdapter(choices,context,itemcount,params);
            listView.setAdapter(editAdapter);
        }
    }

    public SignUpField getActionSignUpField() {
        return actionSignUpField;
    }

    public ListView getListView() {
        return listView;
    }
}
