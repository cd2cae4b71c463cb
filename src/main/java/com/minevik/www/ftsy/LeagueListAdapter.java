package com.minevik.www.ftsy;

import android.content.Context;

import java.util.ArrayList;

/**
 * Rows of a League screen: the members ranked as on the Friends screen; a user whose request
 * to join the league the admin has not approved yet reads "Request".
 */
public class LeagueListAdapter extends FriendListAdapter {

    public LeagueListAdapter(Context context, ArrayList<Friend> results, String userID,
                             boolean lastWeekDisplayPending) {
        super(context, results, userID, lastWeekDisplayPending);
    }

    @Override
    String statusOf(Friend friend) {
        return friend.getApproved() ? null : "Request";
    }
}
