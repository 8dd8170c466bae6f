/*
 * Holds the assertion and a tokenBinding string as public fields, with no logic.
 */
package message;

/**
 * The signed authentication assertion (UAFV1 TLV, URL-safe Base64).
 */
public class RegistrationResponse {
    public String assertion;
    public String tokenBinding;
}
