/*
 * Plain pair of an id and a content string whose setters return this, so calls can be chained.
 */
package com.syvafen.lhyz.logic.model;

public class SearchHistoryItem {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    /**
     * For example, new SearchHistoryItem().setId("1").setContent("abc") builds the entry in one
     * expression.
     */
    public SearchHistoryItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getContent() {
        return content;
    }

    public SearchHistoryItem setContent(String content) {
        this.content = content;
        return this;
    }
}
