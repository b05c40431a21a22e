/*
 * An empty class with no fields or methods.
 */
package ru.dalvilix.safenotelite;

public class FileDecryptorToTempDir {
}
