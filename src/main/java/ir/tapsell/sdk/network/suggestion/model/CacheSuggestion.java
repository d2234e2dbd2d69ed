package ir.tapsell.sdk.network.suggestion.model;

/**
 * A suggestion served from the cache; its doing and done reports also update CacheUtils.
 */
public abstract class CacheSuggestion<T extends Creative> extends Suggestion<T> {
}
