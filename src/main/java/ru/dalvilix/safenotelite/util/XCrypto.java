package ru.dalvilix.safenotelite.util;

/**
 * The legacy password cipher; the one implementation is com.vs.crypt.before9.XCrypto.
 */
public class XCrypto extends com.vs.crypt.before9.XCrypto {
}
