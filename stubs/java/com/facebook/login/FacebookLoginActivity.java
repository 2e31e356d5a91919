// Stand-in for the Facebook login screen: the person enters a Facebook user id and logs in (a new
// token is issued for it), or cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class FacebookLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText userId = new EditText(this);
        userId.setHint("Facebook user id");
        root.addView(userId);
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = userId.getText().toString().trim();
                Intent data = new Intent();
                // Any non-empty id logs in with no password, and the permissions extra is never
                // read, unlike Facebook's login. An empty id leaves the extras out, so
                // LoginManager reports onError.
                if (!id.isEmpty()) {
                    data.putExtra(LoginManager.EXTRA_USER_ID, id);
                    data.putExtra(LoginManager.EXTRA_TOKEN, UUID.randomUUID().toString());
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(login);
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
