/*
 * Feeds PlainDataDTO items to a spinner. The closed spinner shows the selected item's title in a
 * styled TextView, and each dropdown row is a SpinnerRow filled by setData. One constructor also
 * takes a control listener, and the other leaves it null.
 */
package com.belremex.ielts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belremex.ielts.R;
import com.belremex.ielts.common.OnCompositeControlListener;
import com.belremex.ielts.dto.client.PlainDataDTO;
import com.belremex.ielts.utils.ui.SpinnerRow;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    List<PlainDataDTO> items;
    Context context;
    private OnCompositeControlListener listener;
    public SpinnerAdapter(Context ctx, OnCompositeControlListener l,List<PlainDataDTO> items) {
    	this.items = items;
    	this.context = ctx;
    	this.listener = l;
    }
    
    public SpinnerAdapter(Context ctx,List<PlainDataDTO> items) {
    	this.items = items;
    	this.context = ctx;
    }
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // Out-of-range positions return the recycled view unchanged, which may be null.
        if (position < items.size()) {
        	SpinnerRow spinnerRow = null;
            if (cnvtView == null) {
            	spinnerRow = new SpinnerRow(prnt.getContext());
            	cnvtView = spinnerRow;
            } else {
            	// Recycled dropdown views are assumed to be SpinnerRows made by this method.
            	spinnerRow = (SpinnerRow)cnvtView;
            }
            PlainDataDTO item = (PlainDataDTO) getItem(position);
            spinnerRow.setData(item);
        }
        return cnvtView;
   }
	
	@Override
	public View getView(int position,View cnvtView, ViewGroup prnt) {
		if (position < items.size()) {
            TextView textView = null;
            if (cnvtView == null) {
                textView = new TextView(prnt.getContext());
                // The colour is set after the text appearance so it overrides any colour the style
                // sets.
                textView.setTextAppearance(context,R.style.Theme_Action_Bar_Tabs_Textcolor);
                textView.setTextColor(context.getResources().getColor(R.color.action_title_color));
                cnvtView = textView;
            } else {
                // Recycled closed views are assumed to be TextViews made by this method.
                textView = (TextView) cnvtView;
            }
            PlainDataDTO item = (PlainDataDTO) getItem(position);
            textView.setText(item.title);
        }
        return cnvtView;
	}

}
