/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.elvaza.ui.activity;

class PlaceholderStub {
}
