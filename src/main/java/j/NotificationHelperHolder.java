package j;

/** The shared notification helper of the second notification SDK, made on the first message. */
public final class NotificationHelperHolder {
    public static volatile NotificationHelperHolder instance;
}
