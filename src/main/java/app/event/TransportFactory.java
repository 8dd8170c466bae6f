/*
 * Creates a named Transport for a payload class and a Transformer; the second method also takes an
 * explicit Encoding, which the first does not.
 */
package app.event;

public interface TransportFactory {
    Transport newTransport(String name,
                           Class payloadClass,
                           Transformer transformer);

    Transport newTransportWithEncoding(String name,
                                       Class payloadClass,
                                       Encoding encoding,
                                       Transformer transformer);
}
