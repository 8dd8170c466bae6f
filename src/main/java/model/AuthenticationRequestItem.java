package model;

/**
 * A UAF authentication request as UafValidator parses it.
 */
public class AuthenticationRequestItem {
}
