/*
 * Stand-in for the device's JSR-75 PIM API (the phone's contacts): a list of contacts.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
