// Stand-in for the Google sign-in screen: the person enters the account's email and signs in (the
// account id follows from the email; an id token is issued when asked for), or cancels.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class GoogleSignInActivity extends Activity {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_STATUS = "status";
    static final String EXTRA_REQUEST_ID_TOKEN = "request_id_token";
    static final String EXTRA_REQUEST_EMAIL = "request_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(this);
        email.setHint("Email");
        root.addView(email);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim().toLowerCase();
                if (address.isEmpty()) {
                    return;
                }
                Intent data = new Intent().putExtra(EXTRA_ID, UUID.nameUUIDFromBytes(address.getBytes()).toString());
                if (getIntent().getBooleanExtra(EXTRA_REQUEST_ID_TOKEN, false)) {
                    // A random UUID, not the signed JWT Google issues, so a server that verifies
                    // ID tokens rejects it.
                    data.putExtra(EXTRA_ID_TOKEN, UUID.randomUUID().toString());
                }
                if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                    data.putExtra(EXTRA_EMAIL, address);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(signIn);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }
}
