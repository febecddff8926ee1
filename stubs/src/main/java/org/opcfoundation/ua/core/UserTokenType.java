package org.opcfoundation.ua.core;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves.
 * The kinds of user identity token that a client can present.
 */
public enum UserTokenType {
    Anonymous, UserName, Certificate, IssuedToken
}
