package com.selvavel.model.application;

/**
 * A plugin of a hosted application; it knows the application it belongs to.
 */
public class Plugin {

    private HostedApplication application;

    public void setApplication(HostedApplication application) {
        this.application = application;
    }
}
