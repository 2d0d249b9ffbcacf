package com.vallelia.epod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvoiceListActivityTest {

    @Test
    public void listShowsTheShipmentsLinesByCustomerAndATapOpensTheCustomer() throws Exception {
        StandInServer server = new StandInServer(StandInServer.readData(StartApp.SAMPLE)).start();
        try {
            ExpandableListView list = StartApp.open(server);
            assertEquals(Arrays.asList("Asha Traders", "  INV-501 | LR7001 | 12 KG", "  INV-502 | - | 3 BOX",
                    "Kiran Stores", "  INV-503 | LR7002 | -"), StartApp.rows(list));

            View row = list.getChildAt(4);
            row.findViewById(R.id.ll_parent).performClick();
            Intent details = shadowOf((InvoiceListActivity) list.getContext()).getNextStartedActivity();
            assertEquals(InvoiceDetailsActivity.class.getName(), details.getComponent().getClassName());
            InvoiceDetailsActivity activity = Robolectric.buildActivity(InvoiceDetailsActivity.class, details).setup().get();
            TextView customer = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Kiran Stores", customer.getText().toString());
        } finally {
            server.stop();
        }
    }
}
