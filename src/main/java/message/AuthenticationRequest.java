/*
 * A plain holder of four public strings; any field the sender never sets stays null.
 */
package message;

/**
 * What the ASM sends to make a new key (RequestHandler's "Register"): the key is made under
 * userId, and the registration assertion signed with username's key.
 */
public class AuthenticationRequest {
    public String facetId;
    public String userId;
    public String username;
    public String finalChallenge;
}
