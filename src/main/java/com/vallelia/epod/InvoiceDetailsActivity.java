package com.vallelia.epod;

import android.os.Bundle;
import android.widget.TextView;

import unnamed.BaseActivity;

/**
 * Details of the customer whose delivery line was tapped in InvoiceListActivity (extra "CUSTOMER").
 */
public class InvoiceDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code, with no layout file.
        TextView customer = new TextView(this);
        // A missing extra gives null, which the TextView shows as empty text.
        customer.setText(getIntent().getStringExtra("CUSTOMER"));
        setContentView(customer);
    }
}
