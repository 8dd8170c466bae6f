/*
 * Concrete immutable Event whose payload and priority are null-checked, while its code may be
 * null. equals accepts any Event and compares through its getters, so an instance of another Event
 * subclass can compare equal from this side.
 */
package app.event;

import com.google.android.datatransport.Priority;

public final class EventValue extends Event {
    /**
     * May be null; after construction, payload and priority never are.
     */
    public final Integer code;
    public final Object payload;
    public final Priority priority;

    public EventValue(Integer code, Object payload, Priority priority) {
        this.code = code;
        // Payload is checked before priority, so when both are null the exception message names
        // the payload.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        } else {
            this.payload = payload;
            if (priority == null) {
                throw new NullPointerException("Null priority");
            } else {
                this.priority = priority;
            }
        }
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    @Override
    public Object getPayload() {
        return this.payload;
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Event)) {
            return false;
        } else {
            Event other = (Event)obj;
            // Two null codes match, and a null code never equals a non-null one.
            Integer code = this.code;
            if (code != null) {
                if (!code.equals(other.getCode())) {
                    return false;
                }
            } else if (other.getCode() != null) {
                return false;
            }

            // Payload equality rests on the payload type's own equals, so an Event is only as
            // strict as that method.
            return this.payload.equals(other.getPayload()) && this.priority.equals(other.getPriority());
        }
    }

    @Override
    public int hashCode() {
        Integer code = this.code;
        int codeHash;
        // A null code hashes as 0, in line with equals treating two null codes as equal.
        if (code == null) {
            codeHash = 0;
        } else {
            codeHash = code.hashCode();
        }

        int payloadHash = this.payload.hashCode();
        int priorityHash = this.priority.hashCode();
        // Multiplication binds tighter than XOR, and int overflow wraps. For example, with a null
        // code and payload hash 1: 1000003 * 1000003 wraps to -721379959, and XOR with 1 gives
        // -721379960 before the priority step.
        return ((codeHash ^ 1000003) * 1000003 ^ payloadHash) * 1000003 ^ priorityHash;
    }

    @Override
    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
