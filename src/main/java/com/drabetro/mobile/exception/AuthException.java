package com.drabetro.mobile.exception;

/**
 * The server refused the user's credentials.
 */
public class AuthException extends ApiException {
}
