// Stand-in for the Facebook Android SDK 3 LoginButton (sign-in service, no network): a click logs
// in at once, opening the active session locally with the button's permissions.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions = new ArrayList<String>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
    }

    public void setFragment(Fragment fragment) {
    }

    public void setPublishPermissions(List<String> permissions) {
        this.permissions = new ArrayList<String>(permissions);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Session.openActiveSession(permissions);
        return handled;
    }
}
