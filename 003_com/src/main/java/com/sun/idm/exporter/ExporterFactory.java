/*
 * Declares creating an exporter for an owner from string options, an exporting check per owner,
 * initialization, and lookup of query interfaces and their sub-select support.
 */
package com.sun.idm.exporter;

import java.util.Map;

/**
 * Exporter factory
 *
 */
public interface ExporterFactory {

    public Exporter createExporter(String owner, Map<String,String> options);
    public boolean isExporting(String owner);
    public Map<String,String> getQueryInterfaces();
    public QueryInterface getInterface(String interfaceId, Map<String,String> options);
    public void initialize(Map<String,String> options);
    public boolean canSubSelect(QueryInterface queryInterface, String queryString);
}
