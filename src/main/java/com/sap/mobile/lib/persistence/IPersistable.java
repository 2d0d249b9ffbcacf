/*
 * Contract for objects that write themselves to a character stream and read themselves back.
 */
package com.sap.mobile.lib.persistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;

@SuppressWarnings("javadoc")
public interface IPersistable {
void write(BufferedWriter bw)throws PersistenceException;
void read(BufferedReader br) throws PersistenceException;
}
