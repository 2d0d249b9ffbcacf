/*
 * Replays requests that were stored for offline use, on a thread of its own. run first requires a
 * flag in the "SQLCipher" shared preferences. It then checks whether the persistence
 * implementation class can be loaded, and caches the answer in a static field for the process.
 * Next it restores saved routes into RouteManager. For each table DBWrapper reports, it reads the
 * stored SerializableOfflineObject entries, copies their preference values into one Preferences
 * object and hands each request to a new RequestManager as a one-element queue.
 */
package com.sap.mobile.lib.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PendingRequestProcessor extends Thread {


    /**
     * Only keeps the context; every other field is set inside run, so nothing happens until start
     * is called.
     */
    public PendingRequestProcessor (Context context) {
        this.context = context;
    }

    private final static String TAG = "Connectivity";
    private Context context;
    private Preferences pref;
    /**
     * param and reqmgr are overwritten for each stored request, so after run they refer only to
     * the last one processed.
     */
    private IConnectivityParameters param;
    private IRequestManager reqmgr;
    private Logger logger = null;

    /**
     * LOAD means the persistence class has not been looked up yet; PRESENT and MISSING record the
     * outcome of that lookup.
     */
    enum LIBRARY {
        LOAD, MISSING, PRESENT
    };
    /**
     * Static, so the class lookup happens at most once per process and later threads reuse it;
     * once MISSING is set, every later run returns before touching the database.
     */
    private static LIBRARY LibraryEnum=LIBRARY.LOAD;

    /**
     * Copies each entry through the typed setter that matches its runtime class, e.g. an Integer 5
     * goes through setIntPreference while a Long 5L goes through setLongPreference. Values of any
     * other type, or null, are skipped without a log. A PreferencesException on one key is logged
     * and the loop goes on with the next key.
     */
    private void populatePrefernces(IPreferences preference, Map<String , ?> map,ILogger l){
        Set<String> s = map.keySet();
        for (String key:s){
            Object obj = map.get(key);
            try{
                if (obj instanceof Integer){
                    preference.setIntPreference(key, (Integer)obj);
                }
                else if (obj instanceof Long){
                    preference.setLongPreference(key, (Long)obj);
                }
                else if (obj instanceof Float){
                    preference.setFloatPreference(key, (Float)obj);
                }
                else if (obj instanceof String){
                    preference.setStringPreference(key, (String)obj);
                }
                else if (obj instanceof Boolean){
                    preference.setBooleanPreference(key, (Boolean)obj);
                }
            }
            catch (PreferencesException e){
                l.d(TAG, "Exception while reading prefernce from serialized Request" + e);
            }
        }
    }

    @Override
    public void run() {

        // Mode 0 is Context.MODE_PRIVATE. Unless KeyAlreadyGenerated is true here, no table is
        // read and the thread ends.
        SharedPreferences keyPref = context.getSharedPreferences("SQLCipher",
                0);
        boolean KeyAlreadyGenerated = keyPref.getBoolean("KeyAlreadyGenerated", false);

        // Initializing the Logger
        logger = new Logger();

        // Also log to logcat.
        logger.logToAndroid(true);

        if(KeyAlreadyGenerated){

            if(LibraryEnum == LIBRARY.LOAD){
                // Check for the presence /absence of PersistenceManagerImpl class. Pending
                // requests are read from persistence, so the Persistence Library must be linked/included.

                try {
                    Class<?> GetPersistenceLibrary = Class
                            .forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
                    // forName either returns a class or throws, so reaching this check always
                    // leads to PRESENT.
                    if (GetPersistenceLibrary != null) {
                        LibraryEnum = LIBRARY.PRESENT;
                    }
                } catch (ClassNotFoundException e1) {
                    LibraryEnum = LIBRARY.MISSING;
                    logger.e(TAG,
                            "Exception in PendingRequestProcessor.Persistence library is missing. Please add persistence library when offline is enabled. "
                                    + e1);
                    return;
                }
            }
            else if (LibraryEnum == LIBRARY.MISSING){
                logger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
                return;
            }

            pref = new Preferences(context,logger);
            try{
                // A null list skips all replay; an empty list passes the check, but the loop then
                // has nothing to do.
                List<String> tables_list = DBWrapper.getTables(logger,context);
                if (null != tables_list){
                    DBWrapper dbwrapper = new DBWrapper(logger, context, "ROUTE_MANAGER");
                    // Saved routes replace the in-memory RouteManager map only when at least one
                    // was read, so an empty result keeps the current routes.
                    HashMap<String, SUPRoute> routeManager = dbwrapper.readRoutes();
                    if(routeManager!= null && !routeManager.isEmpty()){
                        RouteManager.routeManager = routeManager;
                    }
                    for (String s:tables_list) {
                        dbwrapper = new DBWrapper(logger, context, s);
                            List<SerializableOfflineObject> sooList= dbwrapper.readRequests();
                            if (null != sooList && !sooList.isEmpty()) {
                                Iterator<SerializableOfflineObject> soo = sooList.iterator();
                                while (soo.hasNext()) {
                                    SerializableOfflineObject temp = soo.next();
                                    // Every stored request writes into the same pref object, so
                                    // for a shared key the value from the request read last is the
                                    // one that stays.
                                    populatePrefernces(pref, temp.getPrefernces(), logger);

                                    param = temp.getParameters();
                                    IRequest req = temp.getRequest();
                                    try {
                                        reqmgr = new RequestManager(logger, pref, param,
                                                        1);
                                        Vector<IRequest> v = new Vector<IRequest>();
                                        v.add(req);
                                        reqmgr.setModifyingRequestQueue(v);
                                        // The queue must be set before prepareSocketHandler runs.
                                        // An InvalidHandlerClassException is only logged, and the
                                        // loop goes on with the next stored request.
                                        reqmgr.prepareSocketHandler(true, false, true);
                                    } catch (RequestManager.InvalidHandlerClassException e) {
                                        logger.d(TAG,
                                                "Exception while reading Request" + e);
                                    }
                                }
                            }
                            else {
                                logger.d(TAG,
                                        "readRequests() returned empty");
                            }
                    }
                }
                else{
                    logger.d(TAG,"getTables returned nothing");
                }
            }catch(PersistenceException e){
                // Any exception ends the thread after logging, so the remaining requests and
                // tables in this pass are not processed.
                logger.e(TAG, "Persistence exception in PendingRequestProcessor " + e);
                return;
            }
            catch(Exception e){
                logger.e(TAG, "Exception  in PendingRequestProcessor " + e);
                return;
            }

        }
        else{
            logger.d(TAG, "encryption key is null. Terminating execution of pending requests.");
            return;
        }
    }
}
