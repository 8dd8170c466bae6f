/*
 * Sends an Event, either with no feedback or with errors handed to a Callback.
 */
package app.event;

public interface Transport {
    void send(Event event);

    void sendWithCallback(Event event, Callback callback);
}
