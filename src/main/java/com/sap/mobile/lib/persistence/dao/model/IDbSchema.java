package com.sap.mobile.lib.persistence.dao.model;

/**
 * IDbSchema is a marker interface for the persistence Method Parameters
 * 
 */
public interface IDbSchema {

}
