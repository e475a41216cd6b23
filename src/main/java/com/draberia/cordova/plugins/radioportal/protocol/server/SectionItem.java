package com.draberia.cordova.plugins.radioportal.protocol.server;

/** An entry of a section, told apart by its "type" field. */
public abstract class SectionItem {
}
