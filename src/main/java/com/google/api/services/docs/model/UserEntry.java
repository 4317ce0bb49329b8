/*
 * Binds the fields of a user or account entry from the feed's docs: and gd: elements through @Key,
 * and prints all eleven of them in toString for debugging.
 */
package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

import java.util.List;

public class UserEntry extends Entry {

    @Key
    public Category category;

    /**
     * Bound as a single Link, not a list like the links of other entries.
     */
    @Key
    public Link links;

    /**
     * Kept as text, unlike the two long quota fields, so it is printed exactly as it appears in
     * the feed.
     */
    @Key("docs:quotaBytesUsedInTrash")
    public String quotaBytesUsedInTrash;

    @Key
    public String id;

    @Key
    public Author author;

    @Key("docs:importFormat")
    public List<ImportFormat> importFormat;

    /**
     * quotaBytesUsed and quotaBytesTotal are byte counts; an absent element leaves them 0.
     */
    @Key("gd:quotaBytesUsed")
    public long quotaBytesUsed;

    @Key
    public String updated;

    @Key
    public String title;

    @Key("docs:exportFormat")
    public List<ExportFormat> exportFormat;

    @Key("gd:quotaBytesTotal")
    public long quotaBytesTotal;

    @Override
    public String toString() {

        // Quota values appear as raw byte counts, with no unit conversion.
        return String.format(
                "UserEntry [id=%s, updated=%s, category=%s, title=%s, links=%s, author=%s, quotaBytesUsedInTrash=%s, quotaBytesUsed=%s, quotaBytesTotal=%s, importFormat=%s, exportFormat=%s]",
                id, updated, category, title, links, author, quotaBytesUsedInTrash, quotaBytesUsed, quotaBytesTotal, importFormat, exportFormat);
    }

}
