/*
 * Feeds a list view with one row per Player from the given list, inflating
 * player_selection_row_view. Each row shows the display name plus one value chosen by the Globals
 * stat label at bind time, so rows only reflect a new label or bonus flag when they are drawn
 * again. The list is kept by reference, and changes to it appear once the view redraws.
 */
package com.minevik.www.ftsy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayerListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    private ArrayList<Player> searchArrayList;

    public PlayerListAdapter(Context context,
                             ArrayList<Player> results){
        // The list is stored, not copied; getCount reads its size on every call.
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
        mContext = context;

    }



    @Override
    public int getCount() {
        return searchArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Globals g = Globals.getInstance();
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; its two text views are
        // cached in a ViewHolder set as the tag, so a recycled row skips the lookups.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.player_selection_row_view
                    , null);
            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.pointValueView = (TextView)convertView.findViewById(R.id.pointValue);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(searchArrayList.get(position).getDisplayName());
        // With the bonus active only the text gains " (+1)": a market value of 10 shows as "10
        // (+1)" while the stored value stays 10.
        if(g.getCurrentStat().equals("VALUE")){
            if(g.getBonusActive()){
                holder.pointValueView.setText(String.valueOf(searchArrayList.get(position).getMarketValue()) + " (+1)");
            } else {
                holder.pointValueView.setText(String.valueOf(searchArrayList.get(position).getMarketValue()));
            }
        } else if (g.getCurrentStat().equals("'16/'17 GOALS")) {
            holder.pointValueView.setText(String.valueOf(searchArrayList.get(position).getGoals1516()));
        } else if (g.getCurrentStat().equals("'15/'16 GOALS")) {
            // -1 is shown as "N/A" instead of a number.
            if(searchArrayList.get(position).getGoals1415() == -1){
                holder.pointValueView.setText("N/A");
            } else {
                holder.pointValueView.setText(String.valueOf(searchArrayList.get(position).getGoals1415()));
            }
        } else if (g.getCurrentStat().equals("OPPONENT")) {
            holder.pointValueView.setText(searchArrayList.get(position).getOpponent());
        } else if (g.getCurrentStat().equals("TEAM")) {
            holder.pointValueView.setText(searchArrayList.get(position).getTeam());
        } else if (g.getCurrentStat().equals("POSITION")) {
            holder.pointValueView.setText(searchArrayList.get(position).getPosition());
        }


        return convertView;
    }

    /**
     * Caches the name and value text views of one row so they are looked up once per inflated
     * view.
     */
    static class ViewHolder {
        TextView nameView;
        TextView pointValueView;

    }

}
