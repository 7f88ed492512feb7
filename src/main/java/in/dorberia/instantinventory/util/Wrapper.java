/*
 * Holds an export step's outcome in two public mutable fields, which start as false and null until
 * the step sets them.
 */
package in.dorberia.instantinventory.util;

/**
 * Result of an export step: whether it succeeded, and the error message if not.
 */
public class Wrapper {

    public boolean success;
    public String msg;
}
