/*
 * One single-line text input for a FormItem, with the field name plus a required marker shown as
 * the hint. validate checks the current text against the item's required flag and its validate
 * type; on the first failure it moves focus to the field and shows a toast. Callers read the text
 * with getValue and the validate type with getParam. The keyboard action is Done on the last field
 * and Next on the others, so the user can step through the form.
 */
package com.drabetro.mobile.cmsview;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.FormItem;
import com.drabetro.mobile.util.AppUtils;

public class SingleEditView extends LinearLayout{
    private EditText editText;

    private FormItem item;

    /**
     * Starts empty and gets a fixed marker only when the item is required; the result is appended
     * to the hint.
     */
    String requiredSuffix ="";//对于不是必填的字段，后边为空

    private boolean enabledFlag = true;

    Activity activity;

    public SingleEditView(Activity c,AttributeSet attrs,FormItem item,boolean isLast){
        super(c, attrs);
        activity=c;
        this.item = item;
        setOrientation(LinearLayout.VERTICAL);
        View v = LayoutInflater.from(c).inflate(
                R.layout.drabetro_broke_editview, null, true);
        editText = (EditText) v.findViewById(R.id.drabetro_et_signle);
        editText.setVisibility(View.VISIBLE);
        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        addView(v);
        if(this.item.isRequired()){
            requiredSuffix = requiredSuffix + "(必填)";
        }
        editText.setHint(item.getName()+requiredSuffix);
        // isLast comes from the caller that builds the form and decides whether the keyboard
        // finishes or moves to the next field.
        if(isLast){
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }else{
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    public SingleEditView(Activity context,FormItem item,boolean isLast){
        this(context,null,item,isLast);
    }
    /**
     * Returns true when the text is empty and not required, or when non-empty text passes the
     * check for its type. Types other than "email" and "phone" accept any non-empty text. The
     * validate type must not be null when the text is non-empty, because equals is called on it.
     */
    public boolean validate(){
        String text = getValue();
        String selValidate = item.getValidateType();
        if(AppUtils.isEmpty(text)){
            if(item.isRequired()){
                // Focus moves before the toast so the user lands on the field the message is
                // about.
                editText.requestFocus();
                AppUtils.showToast(activity,item.getName()+"不能为空");
                return false;
            }
        }else{
            if(selValidate.equals("email")){
                if(!AppUtils.isValidEmail(text)){
                    editText.requestFocus();
                    AppUtils.showToast(activity,activity.getString(R.string.userEmailNotNull));
                    return false;
                }
            }else if(selValidate.equals("phone")){

                if(!AppUtils.isValidPhone(text)){
                    editText.requestFocus();
                    AppUtils.showToast(activity,activity.getString(R.string.BaolliaoAppPhoneNotillegal));
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Returns the item's validate type, not the entered text.
     */
    public String getParam(){
        return item.getValidateType();
    }
    public String getValue(){
        return editText.getText().toString();
    }

}
