package model;

/**
 * A UAF registration request as uaf/handler.RegistrationProcessor parses it
 * (Utils.loadFromJsonregistrationRequests).
 */
public class RegistrationRequestEntry {
}
