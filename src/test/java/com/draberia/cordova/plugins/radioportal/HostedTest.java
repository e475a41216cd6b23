package com.draberia.cordova.plugins.radioportal;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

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

    /** The next request to the portal whose path starts with pathPrefix, or null after 5 s without one. */
    protected RecordedRequest request(String pathPrefix) throws InterruptedException {
        for (RecordedRequest request; (request = portal.mockWebServer().takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().startsWith(pathPrefix)) {
                return request;
            }
        }
        return null;
    }

    @After
    public void stopHost() throws Exception {
        host.exec(PLUGIN, "configureSkipStreamAdsParam", "[]");
        host.close();
        portal.stop();
    }
}
