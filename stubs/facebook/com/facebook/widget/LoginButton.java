/*
 * Stand-in for the Facebook SDK's LoginButton: a button that opens a Facebook session, or closes
 * the open one, when clicked.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.toggle();
                showState();
            }
        });
    }

    private void showState() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Sair do Facebook" : "Entrar com Facebook");
    }

    /**
     * Ignored here, whereas the SDK's button asks for these permissions when it opens a session.
     */
    public void setReadPermissions(List<String> permissions) {
    }
}
