/*
 * Empty class that declares no fields, constructors or methods.
 */
package id.pritevio;

class UnusedPlaceholder {
}
