/*
 * JSON bean that holds every property as a dynamic JSONBase property.
 */
package com.selvavel.model.tenant.auth;

import com.selvavel.model.JSONBase;

public class Request extends JSONBase {
}
