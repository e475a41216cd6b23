/*
 * A section entry whose "type" is unmapped. Only that type name is kept.
 */
package com.draberia.cordova.plugins.radioportal.protocol.server;

public class UnknownSectionItem extends SectionItem {
    public String type;
}
