package message;

/**
 * The ASM's deregistration request; DeregisterHandler takes the user from its caller.
 */
public class DeregisterRequest {
}
