/*
 * Empty package-private class with no members, behavior or state.
 */
package id.pritevio;

class PlaceholderStub {
}
