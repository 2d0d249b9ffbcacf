package com.vallelia.epod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;
import unnamed.ServiceConfig;

/**
 * The start command (README, "Start"), not run by the default test run: starts the OData stand-in
 * with a data file (-Ddata=..., default the sample src/test/resources/standin/shipment.json), points
 * the service root at it (signed in as the data's first user, if it has users), opens the launcher
 * InvoiceListActivity with the data file's "intent" extras, prints the rows the list shows, writes a
 * screenshot (-Dpng=..., default target/invoice-list.png) and taps the last row shown, or says
 * that the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Relative to the working directory, so runs must start from the project root.
     */
    static final String SAMPLE = "src/test/resources/standin/shipment.json";

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(StandInServer.readData(System.getProperty("data", SAMPLE))).start();
        try {
            ExpandableListView list = open(server);
            for (String row : rows(list)) {
                System.out.println(row);
            }
            View screen = list.getRootView();
            // Sized from the laid-out root view. The white fill comes first so areas the views
            // leave transparent come out white in the PNG.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            screen.draw(canvas);
            String png = System.getProperty("png", "target/invoice-list.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
            // getChildCount counts only the rows laid out on screen, so the tap goes to the last
            // visible row.
            int last = list.getChildCount() - 1;
            if (last < 0) {
                System.out.println("the list is empty: no delivery line matches the intent");
            } else {
                System.out.println("tap on " + text(list.getChildAt(last)) + " -> " + tap(list, last));
            }
        } finally {
            server.stop();
        }
    }

    /** Opens InvoiceListActivity against the stand-in and waits until its list has its rows. */
    static ExpandableListView open(StandInServer server) throws Exception {
        ServiceConfig.clientLanguage = server.getServiceRoot();
        JSONObject users = server.getData().optJSONObject("users");
        // An empty users object counts as no users: no sign-in and no initSdk call.
        if (users != null && users.keys().hasNext()) {
            // signed in as the data's first user, as after a login
            ServiceConfig.userName = users.keys().next();
            ServiceConfig.userPassword = users.getString(ServiceConfig.userName);
            ServiceConfig.initSdk(RuntimeEnvironment.getApplication());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceListActivity.class);
        JSONObject extras = server.getData().getJSONObject("intent");
        // Every extra goes in as a String, whatever its JSON type, because getString also converts
        // numbers and booleans.
        for (Iterator<String> it = extras.keys(); it.hasNext();) {
            String name = it.next();
            intent.putExtra(name, extras.getString(name));
        }
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class, intent).setup().get();
        // The list is the activity's whole content view, the first child of android.R.id.content.
        ExpandableListView list = (ExpandableListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long deadline = System.currentTimeMillis() + 60000;
        // The rows arrive off the main thread. This polls for up to 60 s and idles the main looper
        // each turn so posted results run. At the deadline it returns the list as it is, without
        // failing.
        while (list.getExpandableListAdapter() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle so that work posted after the adapter was set also runs before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps the row laid out at index, opens the screen it starts and returns that screen's text. */
    static String tap(ExpandableListView list, int index) throws Exception {
        // The click goes to ll_parent inside the row, not to the row view itself.
        list.getChildAt(index).findViewById(R.id.ll_parent).performClick();
        // If the tap started no activity, started is null and the next line throws.
        Intent started = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // The screen is built from the class named in the intent and with that intent, so it sees
        // the extras the tap put in.
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        return screen.getClass().getSimpleName() + ": " + text(screen.findViewById(android.R.id.content));
    }

    /** The list's rows as text: a customer, then its lines indented, fields joined by " | ". */
    static List<String> rows(ExpandableListView list) {
        List<String> rows = new ArrayList<String>();
        // getCount and getView go through the flat adapter, so every row counts, not only those on
        // screen. getView with null builds a fresh view each time.
        for (int i = 0; i < list.getCount(); i++) {
            boolean child = ExpandableListView.getPackedPositionType(list.getExpandableListPosition(i))
                    == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
            rows.add((child ? "  " : "") + text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Depth-first text of a view: a TextView gives its text, and a group gives its children's
     * non-empty texts joined by " | ".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String part = text(((ViewGroup) view).getChildAt(i));
            if (!part.isEmpty()) {
                text.append(text.length() > 0 ? " | " : "").append(part);
            }
        }
        return text.toString();
    }
}
