/*
 * Row holder for the Meta_Document_Schema table: a URL key, the document bytes and an integer
 * document type. The URL key and document type together form the table's primary key.
 */
package com.sap.mobile.lib.persistence.dao.model;

public class MetaDocumentSchema implements IDbSchema {

	private String UrlKey;
	private byte[] Document;
	private int DocumentType;
	/**
	 * Has no matching table column; an untyped slot that callers fill through setDocumentcache,
	 * null until then.
	 */
	private Object Documentcache;
	
	public MetaDocumentSchema() {
	}
	
	public MetaDocumentSchema(String urlKey, byte[] document, int documentType) {
		super();
		UrlKey = urlKey;
		Document = document;
		DocumentType = documentType;
	}

	public byte[] getDocument() {
		return Document;
	}
	public int getDocumentType() {
		return DocumentType;
	}
	public Object getDocumentcache() {
		return Documentcache;
	}
	public String getUrlKey() {
		return UrlKey;
	}
	public void setDocument(byte[] document) {
		Document = document;
	}
	public void setDocumentType(int documentType) {
		DocumentType = documentType;
	}
	public void setDocumentcache(Object documentcache) {
		Documentcache = documentcache;
	}
	public void setUrlKey(String urlKey) {
		UrlKey = urlKey;
	}
}
