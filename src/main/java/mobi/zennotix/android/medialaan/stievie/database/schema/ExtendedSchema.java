package mobi.zennotix.android.medialaan.stievie.database.schema;

/**
 * Marker interface for schema definitions. Applying this interface has no impact on the methods
 * that must be implemented, a marker is applied instead.
 */
public interface ExtendedSchema extends SchemaDefinition {
}
