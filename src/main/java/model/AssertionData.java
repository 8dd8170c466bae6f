package model;

/**
 * The data of a UAF assertion as uaf/handler's processors build it; they set no field of it.
 */
public class AssertionData {
}
