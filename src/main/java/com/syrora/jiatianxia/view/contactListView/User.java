package com.syrora.jiatianxia.view.contactListView;

/**
 * One row of the model list: id (-1 marks the "other" entry), shown name, index letter (A-Z or
 * "#", sorted by CompareSort) and the remote id it selects.
 */
public class User {
    private int id;
    private String name;
    private String letter;
    private String remoteid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }
}
