package com.valnorix.merchantclient.model;

/**
 * One reason a user can be reported for: the id sent as "reason" and the label shown in the list.
 */
public class ReportType {
    public int id;
    public String name;
    public boolean checked;

    public ReportType(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
