package app.lib.eventbus.meta;

/**
 * A generated index of subscribers, as listed in EventBusConfig.indexes. Nothing reads an index
 * yet, so it declares no members.
 */
public interface Subscription {
}
