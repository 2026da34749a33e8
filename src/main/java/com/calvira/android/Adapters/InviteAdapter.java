/*
 * Adapts a list of users for a list view, tagged with an invite type.
 */
package com.calvira.android.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvira.android.REST.RESTfulModels.User;

import java.util.ArrayList;

public class InviteAdapter extends BaseAdapter {

    private ArrayList<User> users = new ArrayList<>();
    private InviteType inviteType = InviteType.CALVIRA;
    private Context ctx;

    public InviteAdapter(@NonNull Context context, ArrayList<User> users, InviteType inviteType){
        this.ctx = context;
        // The users are copied into the adapter's own list, so later changes to the caller's list
        // are not shown.
        this.users.addAll(users);
        this.inviteType = inviteType;
    }

    @Override
    public int getCount() {
        // Reports at least one row, even when there are no users.
        return Math.max(users.size(), 1);
    }

    @Override
    public Object getItem(int pos) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if(users.size() == 0){

        }

        return null;
    }

    public enum InviteType {CALVIRA, OTHER};
}
