package com.minevik.www.ftsy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the Friends screen: each friend with last week's points, the season total and the
 * W-L-D record against the signed-in user, whose own row is bold; a league row reads "League",
 * or "Invitation" while the user has not accepted it.
 */
public class FriendListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<Friend> searchArrayList;
    String userID;
    boolean lastWeekDisplayPending;

    public FriendListAdapter(Context context, ArrayList<Friend> results, String userID,
                             boolean lastWeekDisplayPending) {
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
        this.userID = userID;
        this.lastWeekDisplayPending = lastWeekDisplayPending;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.friend_row_view, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.lastWeekView = (TextView) convertView.findViewById(R.id.lastWeek);
            holder.totalView = (TextView) convertView.findViewById(R.id.total);
            holder.recordView = (TextView) convertView.findViewById(R.id.record);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Friend friend = searchArrayList.get(position);
        holder.nameView.setText(friend.getName());
        holder.nameView.setTypeface(null, friend.getObjectID().equals(userID) ? Typeface.BOLD : Typeface.NORMAL);
        String status = statusOf(friend);
        if (status == null) {
            // while last week is still being scored its points are not final
            holder.lastWeekView.setText(lastWeekDisplayPending ? "..." : String.valueOf(friend.getLastWeek()));
            holder.totalView.setText(String.valueOf(friend.getTotal()));
            holder.recordView.setText(friend.getRecord());
        } else {
            holder.lastWeekView.setText("");
            holder.totalView.setText("");
            holder.recordView.setText(status);
        }
        return convertView;
    }

    /**
     * The word a row shows in place of points and record, or null for a row with points.
     */
    String statusOf(Friend friend) {
        if (friend.getType() == 0) {
            return null;
        }
        return friend.getConfirmed() ? "League" : "Invitation";
    }

    static class ViewHolder {
        TextView nameView;
        TextView lastWeekView;
        TextView totalView;
        TextView recordView;
    }
}
