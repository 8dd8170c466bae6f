/*
 * Wraps one AssertionData; data stays null until something sets it.
 */
package model;

/**
 * An assertion of UafProcessor's answer.
 */
public class Assertion {
    public AssertionData data;
}
