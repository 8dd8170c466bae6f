/*
 * One entry of RegistrationRequest.extensions: an id and its data.
 */
package message;

public class Extension {
    public String id;
    public String data;
}
