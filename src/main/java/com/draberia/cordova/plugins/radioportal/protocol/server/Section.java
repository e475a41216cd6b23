/*
 * One section of the configuration, which holds its entries in order.
 */
package com.draberia.cordova.plugins.radioportal.protocol.server;

import java.util.List;

public class Section {
    public List<SectionItem> items;
}
