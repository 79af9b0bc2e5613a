/*
 * Backs a multi-select ListView whose rows toggle a checkbox when tapped. Selection is stored in
 * checkedMap, keyed by position, and checkedCount tracks how many boxes are on. Once maxCount
 * boxes are checked, a tap on an unchecked row is refused with a toast, but unchecking is still
 * allowed. After every tap, getSelectedItems rebuilds the shared ChoiceCallback's answer from the
 * checked positions as a comma-joined list of option values.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ChoiceCallback;
import com.drabetro.mobile.model.ChoiceItem;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiChoiceAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
    private Context context;
    private ArrayList<ChoiceItem> choices;
    /**
     * Keys run from 0 to size-1 and all start false. getView reads this map to restore each row's
     * state when views are recycled.
     */
    private HashMap<Integer, Boolean> checkedMap; 
    private int maxCount;
    /**
     * Starts at 0 and changes only in the row click listener.
     */
    private int checkedCount;
    private ChoiceCallback params;
    public MultiChoiceAdapter(ArrayList<ChoiceItem> cList,Context context,int maxCount,ChoiceCallback params){
    	this.context = context;
    	this.choices = cList;
    	inflater = LayoutInflater.from(this.context);
    	this.checkedMap = new HashMap<Integer, Boolean>();
    	this.maxCount = maxCount;
    	this.params = params;
    	initCheckState();
    }
    /**
     * Runs in the constructor because getView and getSelectedItems unbox these values, and a
     * missing key would throw NullPointerException.
     */
    private void  initCheckState(){
    	int size = this.choices.size();
    	for(int i = 0; i<size;i++){
    		this.getCheckedMap().put(i, false);
    	}
    }
    public  HashMap<Integer ,Boolean> getCheckedMap(){
    	return this.checkedMap;
    }
    /**
     * Walks positions in order, so the answer lists values in option order, not tap order.
     * Example: options with values a, b and c, with rows 0 and 2 checked, give "a,c"; a single
     * checked row gives its value alone.
     */
    public ArrayList<ChoiceItem> getSelectedItems(){
    	ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>();
    	HashMap<Integer, Boolean> checkedMap = getCheckedMap();
    	int size = checkedMap.size();
    	for(int i = 0; i<size; i++){
    		if(checkedMap.get(i)){
    			items.add(choices.get(i));
    		}
    	}
        int itemSize = items.size();
        if(itemSize == 1){
            params.setAnswer(items.get(0).getValue());
        }else{
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i<itemSize; i++){
                if(i == 0){
                    sb.append(items.get(i).getValue());
                }else{
                    sb.append(","+items.get(i).getValue());
                }
            }
            params.setAnswer(sb.toString());
        }
    	return items;
    }
	@Override
	public int getCount() {
		return choices.size();
	}

	@Override
	public Object getItem(int position) {
		return choices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
    	if(convertView == null){ 
    		holder = new ViewHolder();
    		//获取组件布局
    		convertView = inflater.inflate(
    				R.layout.drabetro_multchoose_item_combin, null);
    		
    		holder.textView = (TextView)convertView.findViewById(R.id.drabetro_multchoose_item_combin_tv);
    		holder.checkBox = (CheckBox)convertView.findViewById(R.id.drabetro_multchoose_item_combin_cb);
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	// Captured as final so the click listener toggles the checkbox of the row view being
    	// bound.
    	final CheckBox checkBox = holder.checkBox;
    	holder.textView.setText(choices.get(position).getTitle());
    	// Restores the checkbox from the map, because a recycled view still shows the state of its
    	// previous row.
    	holder.checkBox.setChecked(getCheckedMap().get(position));
    	// The listener is set again on every getView call, so its position always matches the row
    	// now shown.
    	convertView.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Example with maxCount 2 and two boxes checked: tapping a checked row unchecks it
    			// and lowers the count to 1, while tapping an unchecked row only shows the
    			// OverItemNumber toast.
    			if (checkedCount < maxCount) {
    				checkBox.toggle();
    				getCheckedMap().put(position, checkBox.isChecked());
    				if (checkBox.isChecked()) {
    					checkedCount++;
    				} else {
    					checkedCount--;
    				}
    			} else {
    				//如果用户取消了勾选checkbox
    				if (checkBox.isChecked()) {
    					checkBox.toggle();
    					getCheckedMap().put(position, checkBox.isChecked());
    					checkedCount--;
    				} else {
    					AppUtils.showToast(context, R.string.OverItemNumber);
    				}
    			}
    			// Called to update the callback answer; the returned list is discarded.
    			getSelectedItems();
    		}
    	});
    	
    	return convertView;
	}
	class ViewHolder{
		TextView textView;
		CheckBox checkBox;
	}

}
