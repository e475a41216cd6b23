package com.draberia.cordova.plugins.radioportal;

import org.junit.After;
import org.junit.Before;

import portal.RadioPortalServer;

/** A test with the portal stand-in and a host whose page has opened its message channel. */
public abstract class HostedTest {
    protected static final String PLUGIN = "RadioPortalPlugin";

    protected RadioPortalServer portal;
    protected CordovaHost host;

    @Before
    public void startHost() throws Exception {
        portal = CordovaHost.startPortal();
        host = new CordovaHost(false);
        host.exec(PLUGIN, "messageChannel", "[]");
    }

    @After
    public void stopHost() throws Exception {
        host.exec(PLUGIN, "configureSkipStreamAdsParam", "[]");
        host.close();
        portal.stop();
    }
}
