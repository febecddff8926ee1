/*
 * Lists the availability levels of an application; PRIVATE is the only one.
 */
package com.selvavel.model.application;

public enum ApplicationAvailability {
    PRIVATE
}
