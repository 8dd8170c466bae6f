/*
 * Maps one object to another; TransportFactory takes one when creating a Transport.
 */
package app.event;

public interface Transformer {
    Object apply(Object obj);
}
