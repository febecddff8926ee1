/*
 * AuthConfig holds one authentication provider's settings and maps them to and from JSON through
 * the svenson annotations on its accessors, building on JSONBase for extra properties. Objects
 * come from one of two Lombok builders, oAuth2Config()/buildOAuthConfig() or
 * basicAuthConfig()/buildBasicConfig(), or from JSON through the setters. Both constructors set
 * the type through setType, which also writes the "_type" discriminator property, while set_type
 * only fills the type when nothing has set it yet. getUserManagementSource fills in defaults from
 * type and grant type, and the nested AuthenticationConfigType classifies a config from those same
 * values. isTokenSignedByCurrentKeys compares a token's issue time against jwtKeysGenerationTime,
 * which updateJwkKeysGenerationTime resets to the current UTC time.
 */
package com.selvavel.model.tenant.auth;

import com.selvavel.model.DateTimeConverter;
import com.selvavel.model.JSONBase;
import com.selvavel.model.authentication.Jsons;
import com.selvavel.model.util.DateTimeUtils;
import com.google.common.base.Optional;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.svenson.JSONProperty;
import org.svenson.converter.JSONConverter;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.fromNullable;

/**
 * Equality and hash code use only id, so two configs with the same id are equal even when every
 * other setting differs, and Lombok also treats two null ids as equal.
 */
@NoArgsConstructor
@EqualsAndHashCode (of = "id")
public class AuthConfig extends JSONBase {

    // Key under which setType stores the discriminator string through setProperty; it holds
    // "BasicAuthConfig" for the basic type and "OAuth2Config" for both OAuth types.
    public static String TYPE_FIELD = "_type";

    public static String ID_FIELD = "id";

    private Type type;

    private UserManagementSource userManagementSource;

    private GrantType grantType;

    private String id;

    private String providerName;

    private boolean visibleOnLoginPage;

    private Request authorizationRequest;

    private Request tokenRequest;

    private Request refreshRequest;

    private Request logoutRequest;

    private String buttonName;

    // OAuth2 params
    private String clientId;

    private String audience;

    private String issuer;

    private UserIdConfig userIdConfig;

    private String redirectToPlatform;

    private String template;

    private SignatureVerificationConfig signatureVerificationConfig;

    private OnNewUser onNewUser;
    
    // Cutoff read by isTokenSignedByCurrentKeys; it must be non-null whenever a token that carries
    // an iat claim is checked, since its millis are read directly.
    private DateTime jwtKeysGenerationTime;

    private AccessTokenToUserDataMappings accessTokenToUserDataMappings;

    // A null type falls back to oauth2, but any Type passed in is kept, so this builder can also
    // produce oauth2_internal or even basic configs.
    @Builder(builderClassName = "AuthConfigBuilder", builderMethodName = "oAuth2Config", buildMethodName = "buildOAuthConfig")
    public AuthConfig(String id, String providerName, boolean visibleOnLoginPage, GrantType grantType,
                      UserManagementSource userManagementSource, Request authorizationRequest, Request tokenRequest,
                      Request refreshRequest, Request logoutRequest, String buttonName, String clientId,
                      String audience, String issuer, UserIdConfig userIdConfig,
                      SignatureVerificationConfig signatureVerificationConfig, OnNewUser
                              onNewUser, String redirectToPlatform, String template, DateTime jwtKeysGenerationTime,
                      Type type, AccessTokenToUserDataMappings accessTokenToUserDataMappings) {
        this.id = id;
        // Goes through setType instead of assigning the field so the _type property is written
        // too; the null fallback is needed because setType switches on the value.
        setType(type != null ? type : Type.oauth2);
        this.userManagementSource = userManagementSource;
        this.providerName = providerName;
        this.visibleOnLoginPage = visibleOnLoginPage;
        this.grantType = grantType;
        this.authorizationRequest = authorizationRequest;
        this.tokenRequest = tokenRequest;
        this.refreshRequest = refreshRequest;
        this.logoutRequest = logoutRequest;
        this.buttonName = buttonName;
        this.clientId = clientId;
        this.audience = audience;
        this.issuer = issuer;
        this.userIdConfig = userIdConfig;
        this.signatureVerificationConfig = signatureVerificationConfig;
        this.onNewUser = onNewUser;
        this.redirectToPlatform = redirectToPlatform;
        this.template = template;
        this.jwtKeysGenerationTime = jwtKeysGenerationTime;
        this.accessTokenToUserDataMappings = accessTokenToUserDataMappings;
    }

    // Only id, name, visibility and user source are set here; grant type and every OAuth field
    // stay null, and the type is always basic.
    @Builder(builderClassName = "AuthConfigBuilder", builderMethodName = "basicAuthConfig", buildMethodName = "buildBasicConfig")
    public AuthConfig(String id, String providerName, boolean visibleOnLoginPage,
                      UserManagementSource userManagementSource) {
        setType(Type.basic);
        this.id = id;
        this.providerName = providerName;
        this.userManagementSource = userManagementSource;
        this.visibleOnLoginPage = visibleOnLoginPage;
    }

    @JSONProperty (value = "type", ignoreIfNull = true)
    public Type getType() {
        return type;
    }

    // A null argument throws NullPointerException from the enum switch, so callers must pass a
    // value; oauth2 and oauth2_internal fall through to the same default branch.
    @JSONProperty (value = "type", ignoreIfNull = true, priority = 10)
    public void setType(Type type) {
        this.type = type;
        switch (type) {
            case basic:
                setProperty(TYPE_FIELD, "BasicAuthConfig");
                break;
            default:
                setProperty(TYPE_FIELD, "OAuth2Config");
                break;
        }
    }

    // Fills the type from the discriminator only when type is still null; unknown strings leave it
    // null. Because "OAuth2Config" always maps to oauth2, an oauth2_internal config can only be
    // recovered from its "type" value, not from "_type".
    @JSONProperty (value = "_type", ignoreIfNull = true)
    public void set_type(String type) {
        if (this.type == null) {
            switch (type) {
                case "BasicAuthConfig":
                    this.type = Type.basic;
                    break;
                case "OAuth2Config":
                    this.type = Type.oauth2;
                    break;
            }
        }
    }

    // Returns the stored source if set; otherwise basic gives INTERNAL and oauth2 with
    // AUTHORIZATION_CODE gives REMOTE. Any other combination, such as oauth2_internal or oauth2
    // with PASSWORD, returns null. Since the serializer reads this getter, these defaults are also
    // written to JSON.
    @JSONProperty (ignoreIfNull = true)
    public UserManagementSource getUserManagementSource() {
        if (userManagementSource == null) {
            if (type == Type.basic) {
                return UserManagementSource.INTERNAL;
            } else if (type == Type.oauth2 && grantType == GrantType.AUTHORIZATION_CODE) {
                return UserManagementSource.REMOTE;
            }
        }
        return userManagementSource;
    }

    // Reads iat (seconds) from the claims JSON, converts to millis and requires it to be strictly
    // later than the key generation time. Example: iat 100 becomes 100000 ms, and with keys
    // generated at 100500 ms the result is false, while iat 101 gives true. A missing iat yields
    // true, and a non-numeric one makes Long.parseLong throw.
    @JSONProperty (ignore = true)
    public boolean isTokenSignedByCurrentKeys(String jwtAccessTokenClaims) {
        Optional<String> iat = Jsons.readField("iat", jwtAccessTokenClaims);
        return iat.transform(iatString -> Long.parseLong(iatString) * DateTimeConstants.MILLIS_PER_SECOND)
                .transform(iatMilis -> iatMilis > jwtKeysGenerationTime.toInstant().getMillis())
                .or(true);
    }

    // After this call, every token whose iat is at or before the new timestamp fails
    // isTokenSignedByCurrentKeys.
    @JSONProperty (ignore = true)
    public void updateJwkKeysGenerationTime() {
        jwtKeysGenerationTime = DateTimeUtils.nowUTC();
    }

    // Derived flags are marked ignore so they are not written as JSON properties.
    @JSONProperty (ignore = true)
    public boolean isOAuthInternal() {
        return type == Type.oauth2_internal;
    }

    @JSONProperty (ignore = true)
    public boolean isBasic() {
        return type == Type.basic;
    }

    // oauth2_internal shares the "OAuth2Config" discriminator with oauth2, so only the "type"
    // property tells them apart.
    public enum Type {
        basic, oauth2, oauth2_internal
    }

    @JSONProperty (ignoreIfNull = true)
    public void setUserManagementSource(UserManagementSource userManagementSource) {
        this.userManagementSource = userManagementSource;
    }

    @JSONProperty (ignoreIfNull = true)
    public GrantType getGrantType() {
        return grantType;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setGrantType(GrantType grantType) {
        this.grantType = grantType;
    }

    @JSONProperty (ignoreIfNull = true)
    public String getId() {
        return id;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setId(String id) {
        this.id = id;
    }

    @JSONProperty (ignoreIfNull = true)
    public String getProviderName() {
        return providerName;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    // As a primitive this is never null, so the flag is always present in the serialized form.
    @JSONProperty (ignoreIfNull = true)
    public boolean isVisibleOnLoginPage() {
        return visibleOnLoginPage;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setVisibleOnLoginPage(boolean visibleOnLoginPage) {
        this.visibleOnLoginPage = visibleOnLoginPage;
    }

    @JSONProperty (ignoreIfNull = true)
    public Request getAuthorizationRequest() {
        return authorizationRequest;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setAuthorizationRequest(Request authorizationRequest) {
        this.authorizationRequest = authorizationRequest;
    }

    @JSONProperty (ignoreIfNull = true)
    public Request getTokenRequest() {
        return tokenRequest;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setTokenRequest(Request tokenRequest) {
        this.tokenRequest = tokenRequest;
    }

    @JSONProperty (ignoreIfNull = true)
    public Request getRefreshRequest() {
        return refreshRequest;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setRefreshRequest(Request refreshRequest) {
        this.refreshRequest = refreshRequest;
    }

    @JSONProperty (ignoreIfNull = true)
    public Request getLogoutRequest() {
        return logoutRequest;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setLogoutRequest(Request logoutRequest) {
        this.logoutRequest = logoutRequest;
    }

    @JSONProperty (ignoreIfNull = true)
    public String getButtonName() {
        return buttonName;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    @JSONProperty (ignoreIfNull = true)
    public String getClientId() {
        return clientId;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @JSONProperty (ignoreIfNull = true)
    public String getAudience() {
        return audience;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setAudience(String audience) {
        this.audience = audience;
    }

    @JSONProperty (ignoreIfNull = true)
    public String getIssuer() {
        return issuer;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    @JSONProperty (ignoreIfNull = true)
    public UserIdConfig getUserIdConfig() {
        return userIdConfig;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setUserIdConfig(UserIdConfig userIdConfig) {
        this.userIdConfig = userIdConfig;
    }

    @JSONProperty (ignoreIfNull = true)
    public String getRedirectToPlatform() {
        return redirectToPlatform;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setRedirectToPlatform(String redirectToPlatform) {
        this.redirectToPlatform = redirectToPlatform;
    }

    @JSONProperty (ignoreIfNull = true)
    public String getTemplate() {
        return template;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setTemplate(String template) {
        this.template = template;
    }

    // This value's JSON form goes through SignatureVerificationConfigConverter instead of plain
    // bean mapping.
    @JSONProperty (ignoreIfNull = true)
    @JSONConverter (type = SignatureVerificationConfig.SignatureVerificationConfigConverter.class)
    public SignatureVerificationConfig getSignatureVerificationConfig() {
        return signatureVerificationConfig;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setSignatureVerificationConfig(
            SignatureVerificationConfig signatureVerificationConfig) {
        this.signatureVerificationConfig = signatureVerificationConfig;
    }

    // This value's JSON form goes through OnNewUserConverter instead of plain bean mapping.
    @JSONProperty (ignoreIfNull = true)
    @JSONConverter (type = OnNewUser.OnNewUserConverter.class)
    public OnNewUser getOnNewUser() {
        return onNewUser;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setOnNewUser(OnNewUser onNewUser) {
        this.onNewUser = onNewUser;
    }

    // DateTimeConverter handles the JSON form of this timestamp.
    @JSONConverter (type = DateTimeConverter.class)
    @JSONProperty (ignoreIfNull = true)
    public DateTime getJwtKeysGenerationTime() {
        return jwtKeysGenerationTime;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setJwtKeysGenerationTime(DateTime jwtKeysGenerationTime) {
        this.jwtKeysGenerationTime = jwtKeysGenerationTime;
    }

    @JSONProperty (ignoreIfNull = true)
    public AccessTokenToUserDataMappings getAccessTokenToUserDataMappings() {
        return accessTokenToUserDataMappings;
    }

    @JSONProperty (ignoreIfNull = true)
    public void setAccessTokenToUserDataMappings(AccessTokenToUserDataMappings accessTokenToUserDataMappings) {
        this.accessTokenToUserDataMappings = accessTokenToUserDataMappings;
    }

    // Classification used for branching on authentication flow; the categories are derived, not
    // stored.
    public enum AuthenticationConfigType {
        BASIC, AUTHENTICATION_CODE_GRANT, PASSWORD_CODE_GRANT_INTERNAL;

        /**
         * Checks run in order: basic first, then any OAuth type with AUTHORIZATION_CODE, then
         * OAuth with PASSWORD and an INTERNAL source. A null config or any other combination gives
         * absent. Example: oauth2_internal with PASSWORD and no explicit source returns absent,
         * because getUserManagementSource yields null for it.
         */
        public static Optional<AuthenticationConfigType> of(AuthConfig authConfig) {
            if (authConfig != null) {
                if (isBasic(authConfig)) {
                    return fromNullable(BASIC);
                } else if (isOauthAuthenticationCodeGrant(authConfig)) {
                    return fromNullable(AUTHENTICATION_CODE_GRANT);
                } else if (isPasswordGrantInternal(authConfig)) {
                    return fromNullable(PASSWORD_CODE_GRANT_INTERNAL);
                }
            }
            return absent();
        }

        private final static boolean isBasic(AuthConfig authConfig) {
            return authConfig.getType() == Type.basic;
        }

        /**
         * Both oauth2 and oauth2_internal count as OAuth here.
         */
        private final static boolean isOauth(AuthConfig authConfig) {
            return authConfig.getType() == Type.oauth2 || authConfig.getType() == Type.oauth2_internal;
        }

        private final static boolean isOauthAuthenticationCodeGrant(AuthConfig authConfig) {
            return isOauth(authConfig) && authConfig.getGrantType() == GrantType.AUTHORIZATION_CODE;
        }

        /**
         * Goes through getUserManagementSource, whose defaults never produce INTERNAL for OAuth
         * types, so such configs only match when INTERNAL was set explicitly.
         */
        private final static boolean isPasswordGrantInternal(AuthConfig authConfig) {
            return isOauth(authConfig) && authConfig.getGrantType() == GrantType.PASSWORD && authConfig.getUserManagementSource() == UserManagementSource.INTERNAL;
        }
    }
}
