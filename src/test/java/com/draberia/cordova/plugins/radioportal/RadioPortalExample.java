package com.draberia.cordova.plugins.radioportal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.RadioPortalServer;

/**
 * Runs the plug-ins as a page would, one command a line from the file in -Dexample.commands:
 * "SERVICE ACTION [JSON ARGS]", or "wait MS". With -Dexample.portal=FOLDER the portal stand-in
 * serves that folder on 127.0.0.1 at -Dportal.port (any free port without it), and "{base}" and
 * "{ws}" in the commands become its URLs. Prints every plug-in result with its callback id.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioPortalExample {
    @Test
    public void run() throws Exception {
        String folder = System.getProperty("example.portal");
        RadioPortalServer portal = folder == null ? null
                : new RadioPortalServer(new File(folder)).start(Integer.getInteger("portal.port", 0));
        CordovaHost host = new CordovaHost(true);
        for (String line : Files.readAllLines(new File(System.getProperty("example.commands")).toPath(), StandardCharsets.UTF_8)) {
            if (portal != null) {
                line = line.replace("{base}", portal.baseUrl()).replace("{ws}", portal.webSocketUrl());
            }
            String[] parts = line.trim().split("\\s+", 3);
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            } else if (parts[0].equals("wait")) {
                System.out.println("> wait " + parts[1]);
                host.settle(Long.parseLong(parts[1]));
            } else {
                host.exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
            }
        }
        host.settle(200);
        if (portal != null) {
            portal.stop();
        }
    }
}
