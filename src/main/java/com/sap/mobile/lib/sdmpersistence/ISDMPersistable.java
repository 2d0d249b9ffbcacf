package com.sap.mobile.lib.sdmpersistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * An object that writes its state to a character stream and reads it back from one.
 */
@Deprecated
public interface ISDMPersistable {

    void write(BufferedWriter writer) throws SDMPersistenceException;

    /**
     * Must read back exactly what write produced, in the same order.
     */
    void read(BufferedReader reader) throws SDMPersistenceException;
}
