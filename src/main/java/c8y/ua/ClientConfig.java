/*
 * Holds the settings for connecting to an OPC UA server and validates them before use.
 * checkParameter runs its checks in a fixed order and returns the first failing reason as a Left,
 * or Right(true) when every check passes. It hands the user identity checks to
 * checkUserIdentityParameters, and every failure goes through getErrorMessage, which logs a
 * warning. setUserIdentityMode turns incoming mode strings into UserTokenType names, which are the
 * values the identity checks compare against. Lombok generates the remaining accessors, the
 * builder and the constructors.
 */
package c8y.ua;

import com.selvavel.opcua.client.SecurityModeParser;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.vavr.control.Either;

import java.io.Serializable;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.opcfoundation.ua.core.UserTokenType;
import org.svenson.JSONProperty;

@Slf4j
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClientConfig implements Serializable {

    private String securityMode;
    /**
     * Left out of the generated toString, like certificatePass and userPassword, so printing the
     * object does not show the secret.
     */
    @ToString.Exclude
    private String keystorePass;
    @ToString.Exclude
    private String certificatePass;
    private String serverUrl;
    /**
     * Starts as Anonymous; setUserIdentityMode also resets it to Anonymous when given null or an
     * unknown mode.
     */
    private String userIdentityMode = UserTokenType.Anonymous.toString();
    private String userName;
    @Setter
    @ToString.Exclude
    private String userPassword;
    private Boolean passwordEncrypted;
    private String keystoreBinaryId;
    private String rescanCron;
    /**
     * checkParameter accepts null here and rejects only non-null values of zero or less;
     * statusCheckInterval follows the same rule.
     */
    private Long timeout = 30L;
    private Boolean autoReconnect = true;

    private Long statusCheckInterval = 30L;

    private String targetConnectionState = "enabled";
    private Boolean targetUpdateState = false;
    /**
     * Null means unset; the getter is marked ignoreIfNull, so a null value is left out of the
     * serialized JSON.
     */
    private Boolean autoScanAddressSpace = null;
    private Integer maxResponseMessageSize = 50000000;

    /**
     * Null counts as true, so setAutoReconnect(null) stores true.
     */
    public void setAutoReconnect(Boolean autoReconnect) {
        this.autoReconnect = (autoReconnect == null || autoReconnect);
    }

    /**
     * Also reads null as true, which covers a null stored through the builder or the all-args
     * constructor.
     */
    public boolean isAutoReconnect(){
        return autoReconnect == null || autoReconnect;
    }

    @JSONProperty(ignore = true)
    @JsonIgnore
    public Either<String, Boolean> checkParameter() {
        log.info("Validating server configuration");
        if (StringUtils.isBlank(securityMode)) {
            return getErrorMessage("securityMode not set");
        }
        if (!SecurityModeParser.isValidSecurityMode(securityMode)) {
            return getErrorMessage("Invalid security mode");
        }
        if (StringUtils.isBlank(serverUrl)) {
            return getErrorMessage("serverUrl is empty");
        }

        // The URL must begin with one of the prefixes in
        // Constants.VALID_OPCUA_SERVER_URL_PREFIXES.
        if (Constants.VALID_OPCUA_SERVER_URL_PREFIXES.stream().noneMatch(validPrefix -> serverUrl.startsWith(validPrefix))) {
            return getErrorMessage("not supported protocol for opcua server");
        }

        Either<String, Boolean> userIdentityValidation = checkUserIdentityParameters();
        if (userIdentityValidation.isLeft()) {
            return userIdentityValidation;
        }
        // A null timeout passes; for example, a timeout of 0 returns Left("timeout not set > 0").
        if (!Objects.isNull(timeout) && timeout <= 0) {
            return getErrorMessage("timeout not set > 0");
        }
        if (!Objects.isNull(statusCheckInterval) && statusCheckInterval <= 0) {
            return getErrorMessage("statusCheckInterval not set > 0");
        }
        log.info("Server configuration validated successfully");
        return Either.right(true);
    }

    private Either<String, Boolean> checkUserIdentityParameters() {
        // Only UserName and Certificate modes need extra fields, so Anonymous and IssuedToken
        // always pass. In Certificate mode only the first blank field, checked in the order
        // written, is reported.
        if (UserTokenType.UserName.toString().equals(userIdentityMode) && (StringUtils.isBlank(userName) || StringUtils.isBlank(userPassword))) {
            return getErrorMessage("username and password must not be empty");
        } else if (UserTokenType.Certificate.toString().equals(userIdentityMode)) {
            if (StringUtils.isBlank(keystoreBinaryId)) {
                return getErrorMessage("keystoreBinaryId is empty");
            } else if (StringUtils.isBlank(keystorePass)) {
                return getErrorMessage("keystorePass is empty");
            } else if (StringUtils.isBlank(certificatePass)) {
                return getErrorMessage("certificatePass is empty");
            }
        }
        return Either.right(true);
    }

    /**
     * Always returns a Left, so callers can return its result directly as the failure.
     */
    private Either<String, Boolean> getErrorMessage(String reason) {
        log.warn("Server validation invalid: " + reason);
        return Either.left(reason);
    }

    @JSONProperty(ignoreIfNull = true)
    public void setUserIdentityMode(String mode){
        if(Objects.isNull(mode)){
            userIdentityMode = UserTokenType.Anonymous.toString();
            return;
        }
        // Exact enum names are kept for Certificate, UserName and IssuedToken; "Anonymous" maps to
        // Anonymous.
        if (Stream.of(UserTokenType.values()).anyMatch(v -> v.name().equals(mode))){
            switch (UserTokenType.valueOf(mode)){
                case Certificate:
                case UserName:
                case IssuedToken:
                    userIdentityMode = mode;
                    break;
                case Anonymous:
                default:
                    userIdentityMode = UserTokenType.Anonymous.toString();
                    break;
            }
        } else {
            // Accepts the lower-case aliases "certificate" and "userAndPassword"; any other
            // string, for example "issuedToken", falls back to Anonymous.
            switch (mode){
                case "certificate":
                    userIdentityMode = UserTokenType.Certificate.toString();
                    break;
                case "userAndPassword":
                    userIdentityMode = UserTokenType.UserName.toString();
                    break;
                default:
                    userIdentityMode = UserTokenType.Anonymous.toString();
                    break;
            }
        }
    }

    @JSONProperty(ignoreIfNull = true)
    public Boolean getAutoScanAddressSpace(){
        return this.autoScanAddressSpace;
    }

    @JSONProperty(ignoreIfNull = true)
    public Integer getMaxResponseMessageSize(){
        return this.maxResponseMessageSize;
    }

    /**
     * Trims the value and returns null for a blank one, so "  " comes back as null.
     */
    public String getKeystoreBinaryId(){
        return StringUtils.trimToNull(keystoreBinaryId);
    }
}
