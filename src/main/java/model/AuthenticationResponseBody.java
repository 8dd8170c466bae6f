package model;

/**
 * The channel binding data that UafProcessor parses (Utils.loadFromJsonChannelBinding).
 */
public class AuthenticationResponseBody {
}
