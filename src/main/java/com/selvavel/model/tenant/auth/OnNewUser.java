/*
 * JSON bean of dynamic properties, with a converter that builds it from a parsed map.
 */
package com.selvavel.model.tenant.auth;

import com.selvavel.model.JSONBase;

public class OnNewUser extends JSONBase {

    public static class OnNewUserConverter extends JSONBase.Converter<OnNewUser> {

        public OnNewUserConverter() {
            super(OnNewUser::new);
        }
    }
}
