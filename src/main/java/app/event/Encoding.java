/*
 * Immutable value holding a non-null encoding name; equality, hash and string form are all derived
 * from that name alone.
 */
package app.event;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        // Null is rejected here so that equals and hashCode can dereference name without further
        // checks.
        if (name == null) {
            throw new NullPointerException("name is null");
        } else {
            this.name = name;
        }
    }

    public static Encoding of(String name) {
        return new Encoding(name);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Encoding)) {
            return false;
        } else {
            return this.name.equals(((Encoding) obj).name);
        }
    }

    @Override
    public int hashCode() {
        // XORs the name's hash with 1000003; equal names give equal hashes, as equals requires.
        return this.name.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }
}
