package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

import java.util.List;

public class UserEntry extends Entry {

    @Key
    public Category category;

    /**
     * A single link is kept here, not a list.
     */
    @Key
    public Link links;

    /**
     * The trash quota is kept as raw text, not parsed into a number.
     */
    @Key("docs:quotaBytesUsedInTrash")
    public String BytesUsedInTrash;

    @Key
    public String id;

    @Key
    public Author author;

    @Key("docs:importFormat")
    public List<ImportFormat> importFormat;

    /**
     * Used and Total are byte counts; an absent element leaves them 0.
     */
    @Key("gd:quotaBytesUsed")
    public long Used;

    @Key
    public String updated;

    @Key
    public String title;

    @Key("docs:exportFormat")
    public List<ExportFormat> exportFormatt;

    @Key("gd:quotaBytesTotal")
    public long Total;

    @Override
    public String toString() {

        return String.format(
                "UserEntry [id=%s, updated=%s, category=%s, title=%s, links=%s, author=%s, BytesUsedInTrash=%s, Used=%s, Total=%s, importFormat=%s, exportFormatt=%s]",
                id, updated, category, title, links, author, BytesUsedInTrash, Used, Total, importFormat, exportFormatt);
    }

}
