// Stand-in for Facebook's LoginButton: a Button whose click starts LoginManager's login for the callback registered on it.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions;
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each click logs in, even with a token current, where the SDK's button offers to log out
        // instead.
        setOnClickListener(v -> {
            LoginManager.getInstance().registerCallback(callbackManager, callback);
            LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), permissions);
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }
}
