/*
 * Empty final class that declares no members and no behaviour.
 */
package de.elvaza;

public final class Placeholder {
}
