/*
 * A portal message whose "type" is unmapped. Only that type name is kept.
 */
package com.draberia.cordova.plugins.radioportal.protocol.server;

public class UnknownServerMessage extends ServerMessage {
    public String type;
}
