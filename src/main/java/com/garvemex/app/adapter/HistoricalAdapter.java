/*
 * Lists saved History entries by name and, when a row is tapped, opens TicketReservationActivity
 * with an origin and destination pair, then finishes the current screen. stationTag sets the role
 * of the tapped entry: "0" makes it the origin, with the adapter's cityName and cityCode as the
 * destination, and "1" makes it the destination, with cityName and cityCode as the origin. In both
 * cases a new History is saved through SharedPreferencesUtils under "origin" or "reach_places"
 * before the activity starts. The context must be an OriginActivity for tag "0" and a
 * ReachPlacesActivity for tag "1", because it is cast to call finish.
 */
package com.garvemex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvemex.app.R;
import com.garvemex.app.activity.OriginActivity;
import com.garvemex.app.activity.ReachPlacesActivity;
import com.garvemex.app.activity.TicketReservationActivity;
import com.garvemex.app.bean.History;
import com.garvemex.app.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * 历史记录适配器
 */
public class HistoricalAdapter extends BaseAdapter {
	
    private Context context;
    private List<History> histories;
    /**
     * cityName and cityCode describe the other end of the trip, which is fixed while the user
     * picks this end.
     */
    private String cityCode;
    private String cityName;
    /**
     * Only "0" and "1" lead anywhere; with any other value a tap does nothing.
     */
    private String stationTag;
    
    public HistoricalAdapter(Context context, List<History> histories, String stationTag, String cityName, String cityCode) {
        this.context = context;
        this.histories = histories;
        this.stationTag = stationTag;
        this.cityName = cityName;
        this.cityCode = cityCode;
    }
    
    @Override
    public int getCount() {
        return histories.size();
    }
    
    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.city_query_all_list_item, parent, false);
            holder.tvItem = (TextView) convertView.findViewById(R.id.tvItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvItem.setText(histories.get(position).getName());
        // The listener does not read this tag; it reads histories through the captured position.
        holder.tvItem.setTag(histories.get(position));
        holder.tvItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, TicketReservationActivity.class);
				Bundle bundle = new Bundle();
            	// This local cityName shadows the field, which is why the field is reached through
            	// HistoricalAdapter.this; the text is the entry's name set above.
            	String cityName = ((TextView)v).getText().toString();
            	String arrivalDepotCode = histories.get(position).getArrivalDepotCode();
            	String startDepotCode = histories.get(position).getStartDepotCode();
            	
            	/**
            	 * 出发站
            	 */
            	if("0".equals(stationTag)){
            		// Records the tapped place with its start depot code, together with the fixed
            		// destination.
            		History history = new History(cityName, startDepotCode, HistoricalAdapter.this.cityName, HistoricalAdapter.this.cityCode);
                	/** 保存数据---出发站 */
            		SharedPreferencesUtils.setParam(context, "origin", history);
            		bundle.putString("origin", history.getName());//出发地
            		bundle.putString("startDepotCode", history.getStartDepotCode());//出发地
            		bundle.putString("reach_places", HistoricalAdapter.this.cityName);//目的地
            		bundle.putString("arrivalDepotCode", HistoricalAdapter.this.cityCode);//目的地
            		intent.putExtras(bundle); 
                	context.startActivity(intent);
                	((OriginActivity) context).finish();
            	}
            	/**
            	 * 到达站
            	 */
            	else if("1".equals(stationTag)){
            		// Built the same way as for an origin, so the tapped entry's startDepotCode is
            		// stored and later sent as arrivalDepotCode.
            		History history = new History(cityName, startDepotCode, HistoricalAdapter.this.cityName, HistoricalAdapter.this.cityCode);
                	/** 保存数据---到达站 */
            		SharedPreferencesUtils.setParam(context, "reach_places", history);
            		bundle.putString("origin", HistoricalAdapter.this.cityName);//出发地
            		// cityCode is not shadowed, so this is the field holding the fixed origin's
            		// code.
            		bundle.putString("startDepotCode", cityCode);//出发地
            		bundle.putString("reach_places", cityName);//目的地
            		bundle.putString("arrivalDepotCode", startDepotCode);//目的地
            		intent.putExtras(bundle);
                	context.startActivity(intent); 
                	((ReachPlacesActivity) context).finish();
            	}
			}
		});
        return convertView;
    }
    
    class ViewHolder {
        private TextView tvItem;
    }
}
