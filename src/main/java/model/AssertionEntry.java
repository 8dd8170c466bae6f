/*
 * Same shape as Assertion: a single AssertionData reference, null until set.
 */
package model;

/**
 * An assertion of uaf/handler.RegistrationProcessor's answer.
 */
public class AssertionEntry {
    public AssertionData data;
}
