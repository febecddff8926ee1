package com.selvavel.rest.representation;

import com.google.common.collect.ImmutableMap;

import javax.ws.rs.core.MediaType;

/**
 * The platform's JSON media type of one kind of representation:
 * application/vnd.com.nsn.selvavel.NAME+json;charset=UTF-8;ver=0.9.
 */
public class SelvavelMediaType extends MediaType {

    public static final SelvavelMediaType ERROR_MESSAGE = new SelvavelMediaType("error");

    public SelvavelMediaType(String name) {
        super("application", "vnd.com.nsn.selvavel." + name + "+json", ImmutableMap.of("charset", "UTF-8", "ver", "0.9"));
    }
}
