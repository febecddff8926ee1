/*
 * Lists the application types; HOSTED is the only type defined here.
 */
package com.selvavel.model.application;

public enum ApplicationType {
    HOSTED
}
