/*
 * A challenge plus an extensions array that stays null when absent.
 */
package message;

/**
 * What the ASM sends to sign an assertion with a registered key (RequestHandler's "Authenticate").
 */
public class RegistrationRequest {
    public String finalChallenge;
    public Extension[] extensions;
}
