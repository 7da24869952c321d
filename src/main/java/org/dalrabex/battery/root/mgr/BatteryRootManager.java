/*
 * Collects battery records through a root session. getData runs RootRunner only when RootChecker
 * reports root access, then takes the records from the session. Every call refills one shared list
 * and returns it, and that list is emptied whenever the check or the run fails.
 */
package org.dalrabex.battery.root.mgr;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import unnamed.BatteryRecord;
import unnamed.RootChecker;
import unnamed.RootRunner;
import unnamed.RootSession;

public class BatteryRootManager
{
    /**
     * The same list instance is returned by every call, so a caller holding an earlier result sees
     * its contents replaced.
     */
    private List<BatteryRecord> cachedData = new ArrayList<>();

    private RootSession rootSession;
    @Keep
    public List<BatteryRecord> getData(Context context)
    {
        // A fresh session is built on every call, so nothing from a previous root run is reused.
        rootSession = new RootSession(context);
        rootSession.rootChecker = new RootChecker();
        boolean executeOk;
        if (!rootSession.rootChecker.check())
        {
            executeOk = false;
        }
        else
        {
            rootSession.rootRunner = new RootRunner(rootSession.context);
            executeOk = rootSession.rootRunner.run();
        }

        if (!executeOk)
        {
            cachedData.clear();
            return cachedData;
        }

        List<BatteryRecord> data = rootSession.getRecords();
        cachedData.clear();
        cachedData.addAll(data);
        return cachedData;
    }
}
