/*
 * Operation kinds; interval subclasses pass one name as their kind.
 */
package unnamed;

public enum OperationType {
	HttpRequest,
	Unzip,
	Parsing,
	EndToEnd,
	PersistenceRead,
	PersistenceWrite
}
