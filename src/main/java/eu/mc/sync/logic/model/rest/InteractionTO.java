/*
 * Immutable record of one player interaction: a username, a timestamp, an interaction type, a
 * message and optional string metadata. Metadata that is null or empty is stored as null and read
 * back as an empty map, so both forms behave the same.
 */
package eu.mc.sync.logic.model.rest;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class InteractionTO {
    private final String username;
    private final ZonedDateTime timestamp;
    private final String interactionType;
    private final String message;
    private final Map<String, String> meta;

    public InteractionTO(String username, ZonedDateTime timestamp,
                         String interactionType, String message) {
        this(username, timestamp, interactionType, message, null);
    }

    public InteractionTO(String username, ZonedDateTime timestamp,
                         String interactionType, String message,
                         Map<String, String> meta) {
        this.username = username;
        this.timestamp = timestamp;
        this.interactionType = interactionType;
        this.message = message;
        // Normalising empty to null makes objects built with no map and with an empty map compare
        // equal.
        this.meta = (meta == null || meta.isEmpty())
                ? null
                : Collections.unmodifiableMap(meta);
    }

    public String getUsername() { return username; }
    public ZonedDateTime getTimestamp() { return timestamp; }
    public String getInteractionType() { return interactionType; }
    public String getMessage() { return message; }

    public Map<String, String> getMeta() {
        // Callers never receive null; absent metadata reads as an empty map.
        return meta == null ? Collections.emptyMap() : meta;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InteractionTO)) return false;
        InteractionTO that = (InteractionTO) o;
        // Metadata takes part in equality even though toString leaves it out.
        return Objects.equals(username, that.username)
                && Objects.equals(timestamp, that.timestamp)
                && Objects.equals(interactionType, that.interactionType)
                && Objects.equals(message, that.message)
                && Objects.equals(meta, that.meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, timestamp, interactionType, message, meta);
    }

    @Override
    public String toString() {
        // Metadata is omitted, so two unequal objects can print identically.
        return "InteractionTO[username=" + username
                + ", timestamp=" + timestamp
                + ", interactionType=" + interactionType
                + ", message=" + message + "]";
    }
}
