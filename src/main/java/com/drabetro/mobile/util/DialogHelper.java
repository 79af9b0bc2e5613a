/*
 * Builds the app's dialogs: a stock two-button alert through AlertDialog.Builder, plus
 * custom-styled progress, confirm and option dialogs inflated from layouts. The instance methods
 * share one lazily created singleton whose context field is replaced by every getInstance call, so
 * each dialog is built on the context passed most recently; call getInstance(context) right before
 * each use. Progress and confirm dialogs are returned for the caller to show, while the option
 * dialogs show themselves. Taps reach callers through the two nested listener interfaces.
 */
package com.drabetro.mobile.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;

public class DialogHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DialogHelper instance = null;
    /**
     * Every builder below inflates its layout and creates its Dialog with this context.
     */
    private Context context;
    
    private DialogHelper(){};
    
    
    /**
     * Overwrites the context even when the instance already exists, so the latest caller's context
     * is always the one used.
     */
    public static DialogHelper getInstance(Context context){
    	if(instance == null){
    		instance = new DialogHelper();
    	}
    	instance.context = context;
    	return instance;
    }
    
    /** 
     * 关于提问消息类
     * */
    public static void showAlertDialog(Context context,String title,String msg,
    		DialogInterface.OnClickListener leftClickListener,
    		DialogInterface.OnClickListener rightClickListener){
    	// Static and independent of the singleton. The positive button is labelled with
    	// lib_sureTitle and the negative with lib_cancelTitle, and each listener is passed through
    	// as given. AlertDialog closes itself after either button is tapped.
    	Dialog alertDialog = new AlertDialog.Builder(context)
	    .setTitle(title)
	    .setMessage(msg)
	    .setPositiveButton(R.string.lib_sureTitle, leftClickListener)
	    .setNegativeButton(R.string.lib_cancelTitle, rightClickListener)
	    .create();
		// The dialog was just created, so this check only guards the show call.
		if (alertDialog!=null&&!alertDialog.isShowing()) {
			alertDialog.show();
		}
    }
    
    /**自定义进度条样式*/
    public Dialog createProgressDialog(String msg){
		// The dialog can be closed neither by the back key nor by an outside touch, and it is not
		// shown here, so the caller must show it and later dismiss it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.view_progressdialog, null);
		TextView message = (TextView) v.findViewById(R.id.progressdialog_message);
		
		// A null or whitespace-only message hides the text view instead of showing blank text.
		if(msg != null && !msg.trim().equals("")){
			message.setVisibility(View.VISIBLE);
			message.setText(msg);
		}else{
			message.setVisibility(View.GONE);
		}
		//加载dialog
		Dialog dialog = new Dialog(context,R.style.custom_dialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 设置布局
		dialog.setContentView(v);
		
		return dialog;
	}
    public Dialog createConfirmDialog(String title,String msg,String certain ,String cancel ,final ButtonClickListener listener){
		// The returned dialog is not shown; the caller must show it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.view_alertdialog, null);
		TextView title_tv = (TextView) v.findViewById(R.id.alertdialog_title);
		TextView message = (TextView) v.findViewById(R.id.alertdialog_message);
		TextView cancel_btn = (TextView) v.findViewById(R.id.alertdialog_cancel);
		TextView certain_btn = (TextView) v.findViewById(R.id.alertdialog_certain);
		
		// A null or blank title, confirm text or cancel text keeps whatever text the layout
		// defines.
		if(title != null && !title.trim().equals("")){
			title_tv.setText(title);
		}
		if(msg != null && !msg.trim().equals("")){
			message.setVisibility(View.VISIBLE);
			message.setText(msg);
		}else{
			message.setVisibility(View.GONE);
		}
		if(certain != null && !certain.trim().equals("")){
			certain_btn.setText(certain);
		}
		if(cancel != null && !cancel.trim().equals("")){
			cancel_btn.setText(cancel);
		}
		
		//加载dialog
		final Dialog dialog = new Dialog(context,R.style.custom_dialog);
		// 设置布局
		dialog.setContentView(v);
		
		// With a listener, the listener alone decides whether to dismiss. Without one, both
		// buttons simply close the dialog.
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onCancel(dialog,view);
				}else{
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}
		});
		certain_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onConfirm(dialog, view);
				} else {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		
		return dialog;
	}
    
    /**
     * 选项对话框 2
     */
    public void showTwoOptionDialog(String option1,String option2,final OptionClickListener listener){
		// Shows at once. Cancel only dismisses. Option rows dismiss first and then report position
		// 0 or 1. listener must be non-null, or tapping an option throws NullPointerException
		// after the dismiss.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.view_alertdialog_two_option, null);
		LinearLayout option_1_linear = (LinearLayout) v.findViewById(R.id.alertdialog_option_one);
		TextView option_1_tv = (TextView) v.findViewById(R.id.alertdialog_option_one_text);
		LinearLayout option_2_linear = (LinearLayout) v.findViewById(R.id.alertdialog_option_two);
		TextView cancel_btn = (TextView) v.findViewById(R.id.alertdialog_option_cancel);
		TextView option_2_tv = (TextView) v.findViewById(R.id.alertdialog_option_two_text);
		
		option_1_tv.setText(option1);
		option_2_tv.setText(option2);
		
		//加载dialog
		final Dialog dialog = new Dialog(context,R.style.custom_dialog);
		// 设置布局
		dialog.setContentView(v);
		
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		option_1_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.onOptionSelected(0);
			}
		});
		option_2_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.onOptionSelected(1);
			}
		});
		
		dialog.show();
    }
    
    /**
     * 选项对话框 3
     */
    public void showThreeOptionDialog(String option1,String option2,String option3,final OptionClickListener listener){
		// Same flow as showTwoOptionDialog, with a third row that reports position 2. Cancel never
		// calls the listener.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.view_alertdialog_three_option, null);
		LinearLayout option_1_linear = (LinearLayout) v.findViewById(R.id.alertdialog_option_one);
		TextView option_1_tv = (TextView) v.findViewById(R.id.alertdialog_option_one_text);
		LinearLayout option_2_linear = (LinearLayout) v.findViewById(R.id.alertdialog_option_two);
		TextView cancel_btn = (TextView) v.findViewById(R.id.alertdialog_option_cancel);
		TextView option_2_tv = (TextView) v.findViewById(R.id.alertdialog_option_two_text);
		LinearLayout option_3_linear = (LinearLayout) v.findViewById(R.id.alertdialog_option_three);
		TextView option_3_tv = (TextView) v.findViewById(R.id.alertdialog_option_three_text);
		
		option_1_tv.setText(option1);
		option_2_tv.setText(option2);
		option_3_tv.setText(option3);
		
		//加载dialog
		final Dialog dialog = new Dialog(context,R.style.custom_dialog);
		// 设置布局
		dialog.setContentView(v);
		
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		option_1_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.onOptionSelected(0);
			}
		});
		option_2_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.onOptionSelected(1);
			}
		});
		option_3_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.onOptionSelected(2);
			}
		});
		
		dialog.show();
    }
    
    /**
     * Each callback receives the dialog, so the implementer can dismiss it or keep it open.
     */
    public interface ButtonClickListener{
		void onCancel(Dialog dialog, View view);
		void onConfirm(Dialog dialog, View view);
	}
    /**
     * position is the zero-based index of the chosen row, counted from the top option.
     */
    public interface OptionClickListener{
		void onOptionSelected(int position);
	}
}
