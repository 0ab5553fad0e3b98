package com.milavik.awd.ns2.hostManager.awdServer;

/**
 * One usage record queued by awdUsage: the server, its application id, the view sent and its user.
 */
public class awdUsageObject {
    private String name;
    private int id;
    private String view;
    private String user;

    /**
     * Nothing is checked here, so a null name, view or user reaches whoever polls the queue.
     */
    public awdUsageObject(String name, int id, String view, String user) {
        this.name = name;
        this.id = id;
        this.view = view;
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public String getUser() {
        return user;
    }
}
