/*
 * A plain data holder for one uaf_record row, filled field by field by UafDatabaseHelper; counter
 * is an int and every other column is a string.
 */
package storage;

/**
 * One key registered with the in-app UAF authenticator: the key pair is in the AndroidKeyStore
 * under alias + the aaid's suffix ("0042#0204" gives "0204"), and keyId is the key handle that the
 * assertions carry (URL-safe Base64).
 */
public class UafRecord {
    public String type;
    public String userName;
    public String userId;
    public String aaid;
    public String keyId;
    public String alias;
    public String challenge;
    public String facetId;
    public int counter;
}
