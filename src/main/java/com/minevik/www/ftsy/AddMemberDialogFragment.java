/*
 * Shows the signed-in user's friends in an alert dialog and acts on the friend tapped, according
 * to the "role" argument. newInstance stores the league id and role in the fragment's arguments.
 * onCreateDialog reads the role, starts a background query of the user's "friendsList" relation
 * and returns the dialog at once, so rows appear as results arrive. A tap uses the row position to
 * find the friend and hands it to the hosting LeagueActivity: as a new Friend that holds only the
 * object id when the role is "admin", or as the ParseUser for a request otherwise.
 */
package com.minevik.www.ftsy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the signed-in user's friends for a league. The admin's tap adds that friend to the league;
 * a member's tap asks the admin to add them.
 */
public class AddMemberDialogFragment extends DialogFragment {

    /**
     * Filled in the same order as the adapter's names, so a row position from the dialog indexes
     * the matching ParseUser here.
     */
    final List<ParseUser> friends = new ArrayList<>();

    public static AddMemberDialogFragment newInstance(String groupID, String role) {
        AddMemberDialogFragment fragment = new AddMemberDialogFragment();
        Bundle args = new Bundle();
        args.putString("groupID", groupID);
        args.putString("role", role);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any role other than exactly "admin" takes the request path.
        final boolean admin = getArguments().getString("role").equals("admin");
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

        ParseRelation<ParseUser> friendsRelation = ParseUser.getCurrentUser().getRelation("friendsList");
        ParseQuery<ParseUser> friendsQuery = friendsRelation.getQuery();
        // NETWORK_ONLY skips any cached result, so the list reflects the server's current
        // relation.
        friendsQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // Only the name shown in the row and the id used on tap are fetched.
        friendsQuery.selectKeys(Arrays.asList("fullName", "objectId"));
        friendsQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> friendsIn, ParseException e) {
                // When the query fails, the list stays empty and the dialog shows no rows.
                if (e == null) {
                    for (ParseUser friend : friendsIn) {
                        friends.add(friend);
                        adapter.add(friend.getString("fullName"));
                    }
                }
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(admin ? "Add Member to League" : "Request to Add New Member")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast requires the dialog to be hosted by LeagueActivity.
                        LeagueActivity leagueActivity = (LeagueActivity) getActivity();
                        ParseUser friend = friends.get(which);
                        if (admin) {
                            Friend member = new Friend();
                            member.setObjectID(friend.getObjectId());
                            leagueActivity.addMember(member);
                        } else {
                            leagueActivity.requestToAddMember(friend);
                        }
                    }
                })
                .create();
    }
}
