/*
 * A class with no fields or methods; Gson maps any JSON object to it and keeps nothing.
 */
package info.mobile100.simmap.network.base;

public class EmptyModel {
}
