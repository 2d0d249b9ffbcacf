/*
 * Builds a request from the intent extras, turns it into JSON with Gson and posts it through
 * ODataClient on a background thread. That thread polls the static ServiceConfig.loggedIn every 50
 * ms until it becomes true, then reads the shared statics ODataClient.hasError and
 * ServiceConfig.configJson. Delivery lines are grouped by Name1 in first-seen order and handed on
 * the UI thread to an expandable list, with every group expanded.
 */
package com.vallelia.epod;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.vallelia.epod.adapters.BillDetailsExpandableListAdapter;
import com.vallelia.epod.beans.RequestEpodDelShpSetStructure;
import com.vallelia.epod.beans.ShipmentList;
import com.vallelia.epod.beans.ShipmentListWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.ODataClient;
import unnamed.ServiceConfig;

/**
 * The launcher: posts the shipment and driver fields of its intent extras to the delivery/shipment
 * set and lists the delivery lines of the answer, grouped by customer.
 */
public class InvoiceListActivity extends BaseActivity {

    private ExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ExpandableListView(this);
        setContentView(listView);

        Intent intent = getIntent();
        RequestEpodDelShpSetStructure request = new RequestEpodDelShpSetStructure();
        request.setBrick(intent.getStringExtra("Brick"));
        request.setIMobno(intent.getStringExtra("IMobno"));
        request.setILicno(intent.getStringExtra("ILicno"));
        request.setILifnr(intent.getStringExtra("ILifnr"));
        request.setITknum(intent.getStringExtra("ITknum"));
        request.setICnNumber(intent.getStringExtra("ICnNumber"));
        request.setICnDate(intent.getStringExtra("ICnDate"));
        request.setISearch(intent.getStringExtra("ISearch"));
        request.setIApp(AppState.appId);
        // Empty lists are set so that Gson, which leaves out null fields by default, writes these
        // three fields as [].
        request.setEpodDelshpToShpPend(new ArrayList<String>());
        request.setEpodDelshpToDellist(new ArrayList<String>());
        request.setEpodDelshpToLmess(new ArrayList<String>());
        final String body = new Gson().toJson(request);

        // The post and the polling loop both block, so they run off the main thread.
        new Thread() {
            @Override
            public void run() {
                loadLines(body);
            }
        }.start();
    }

    // Posts the request, waits for ODataClient to finish, then shows the lines of the answer.
    private void loadLines(String body) {
        // Reset before posting, so that a true left over from an earlier call cannot end the wait
        // at once.
        ServiceConfig.loggedIn = false;
        new ODataClient().postEntry(this, "EpodDelShpSet", body, true);
        while (!ServiceConfig.loggedIn) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait returns at once and leaves the list without an adapter.
                return;
            }
        }

        final LinkedHashMap<String, ArrayList<ShipmentList>> lines = new LinkedHashMap<String, ArrayList<ShipmentList>>();
        // On an error, or with no answer, the map stays empty and the list shows no groups.
        if (!ODataClient.hasError && ServiceConfig.configJson != null) {
            ShipmentListWrapper wrapper = new Gson().fromJson(
                    ServiceConfig.configJson.optString("EpodDelshpToDellist", "{}"), ShipmentListWrapper.class);
            if (wrapper.getResults() != null) {
                for (ShipmentList line : wrapper.getResults()) {
                    // LinkedHashMap keeps customers in first-seen order: lines for A, B, A give
                    // group A with two lines, then group B.
                    if (!lines.containsKey(line.getName1())) {
                        lines.put(line.getName1(), new ArrayList<ShipmentList>());
                    }
                    lines.get(line.getName1()).add(line);
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(new BillDetailsExpandableListAdapter(InvoiceListActivity.this, lines));
                // Expands every group by index; with three customers, groups 0, 1 and 2 are
                // expanded.
                for (int i = 0; i < lines.size(); i++) {
                    listView.expandGroup(i);
                }
            }
        });
    }
}
