/*
 * Dynamic-property JSON bean; its converter reads a parsed map into a new bean and writes one
 * back.
 */
package com.selvavel.model.tenant.auth;

import com.selvavel.model.JSONBase;

public class SignatureVerificationConfig extends JSONBase {

    public static class SignatureVerificationConfigConverter extends JSONBase.Converter<SignatureVerificationConfig> {

        public SignatureVerificationConfigConverter() {
            super(SignatureVerificationConfig::new);
        }
    }
}
