package model;

/**
 * A UAF registration request as UafProcessor parses it.
 */
public class RegistrationRequestItem {
}
