/*
 * The "configuration" message from the portal, which carries channels, podcasts and sections.
 */
package com.draberia.cordova.plugins.radioportal.protocol.server;

public class ConfigurationMessage extends ServerMessage {
    public ConfigurationData data;
}
