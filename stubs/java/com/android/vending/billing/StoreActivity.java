// Stand-in for the store's purchase screen: it names the product, and the person can only cancel
// (RESULT_CANCELED with response code 1, user cancelled); no payment is taken here.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StoreActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(this);
        product.setText(getIntent().getStringExtra("sku"));
        root.addView(product);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.addView(cancel);
        setContentView(root);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
    }
}
