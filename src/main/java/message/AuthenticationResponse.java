/*
 * Two public strings with no behaviour; unset fields stay null.
 */
package message;

/**
 * The registration assertion (UAFV1 TLV, URL-safe Base64) and its protocol.
 */
public class AuthenticationResponse {
    public String assertion;
    public String protocol;
}
