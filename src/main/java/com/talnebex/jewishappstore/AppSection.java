/*
 * Holds one named group of apps: the list parsed from one JSON key, with that key kept as the
 * section title.
 */
package com.talnebex.jewishappstore;

import java.util.List;

public class AppSection {
    private List<app> apps;
    private String section;

    public AppSection(List<app> apps, String section){
        this.apps = apps;
        this.section = section;
    }

    public List<app> getApps() {
        return apps;
    }

    public String getSection() {
        return section;
    }


}
