/*
 * Stand-in for the Facebook AccountKit SDK, whose service is shut down: only the members
 * RegisterActivity uses. How the user logs in.
 */
package com.facebook.accountkit.ui;

/**
 * The SDK's enum also has EMAIL.
 */
public enum LoginType {
    PHONE
}
