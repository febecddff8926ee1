/*
 * Test DTO without @JacksonSupport, with one string property annotated only for Svenson, which the
 * writer tests expect Jackson mode to reject.
 */
package com.selvavel.rest.providers.dto;

import com.selvavel.rest.representation.BaseResourceRepresentation;

import org.svenson.JSONProperty;

public class NonJacksonTestRepresentation extends BaseResourceRepresentation {

    private String field1;

    @JSONProperty(ignoreIfNull = true)
    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

}
